/*
 * Stand-in for the host's base object framework (loaded as "Foundation"): only class lookup by
 * name. A small fixed set of classes is registered; any other name gives NULL.
 */
#include <stddef.h>
#include <string.h>

struct class_record {
    const char *name;
};

static const struct class_record classes[] = {
    {"NSObject"}, {"NSString"}, {"NSNumber"}, {"NSMutableDictionary"},
    {"MPNowPlayingInfoCenter"}, {"MPRemoteCommandCenter"},
};

const void *NSClassFromString(const char *name) {
    if (name == NULL) return NULL;
    for (size_t i = 0; i < sizeof classes / sizeof classes[0]; i++)
        if (strcmp(classes[i].name, name) == 0) return &classes[i];
    return NULL;
}
