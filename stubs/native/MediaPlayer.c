/*
 * Stand-in for the host's media-player framework (loaded as "MediaPlayer"): only its eleven
 * now-playing key constants. Each symbol holds a pointer to its key; here the key is a C string
 * equal to the symbol's own name (the host framework holds string objects instead).
 */
#define KEY(name) const char *const name = #name;

KEY(MPMediaItemPropertyTitle)
KEY(MPMediaItemPropertyArtist)
KEY(MPMediaItemPropertyAlbumTitle)
KEY(MPMediaItemPropertyPlaybackDuration)
KEY(MPMediaItemPropertyArtwork)
KEY(MPNowPlayingInfoPropertyElapsedPlaybackTime)
KEY(MPNowPlayingInfoPropertyPlaybackRate)
KEY(MPNowPlayingInfoPropertyDefaultPlaybackRate)
KEY(MPNowPlayingInfoPropertyPlaybackQueueIndex)
KEY(MPNowPlayingInfoPropertyPlaybackQueueCount)
KEY(MPNowPlayingInfoPropertyMediaType)
