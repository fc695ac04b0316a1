package com.belnotor.data.mediaservice

/** The name the 001 factory and runners give the media service class. */
typealias MediaServiceHandler = MediaService
