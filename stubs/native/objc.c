/*
 * Stand-in for the host's object runtime library (loaded as "objc"): only the message send
 * that returns a double. An object here is a block of memory whose first field is its double
 * value; the message answers that value whatever the selector.
 */
double objc_msgSend(void *receiver, void *selector) {
    (void) selector;
    return receiver ? *(const double *) receiver : 0.0;
}
