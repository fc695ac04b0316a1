/*
 * Stand-in for the host's system library (loaded as "System"): the main dispatch queue and
 * synchronous dispatch onto it, plus the "is this the main thread" call that this C library lacks.
 * There is no run loop here, so a synchronous dispatch runs the work on the caller's thread,
 * one piece of work at a time per queue. Opened globally, it also answers the process-wide
 * lookup of pthread_main_np.
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <sys/syscall.h>
#include <unistd.h>

struct dispatch_queue {
    pthread_mutex_t lock;
};

/* The main queue is this object; its address is the queue handle. */
struct dispatch_queue _dispatch_main_q = {PTHREAD_MUTEX_INITIALIZER};

void dispatch_sync_f(struct dispatch_queue *queue, void *context, void (*work)(void *)) {
    pthread_mutex_lock(&queue->lock);
    work(context);
    pthread_mutex_unlock(&queue->lock);
}

/* 1 on the process's first thread, 0 on any other. */
int pthread_main_np(void) {
    return syscall(SYS_gettid) == getpid();
}
