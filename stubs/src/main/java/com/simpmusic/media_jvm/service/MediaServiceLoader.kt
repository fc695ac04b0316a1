// Stand-in for the loader of the maker's media_jvm service package: registers the media service,
// built by MediaServiceFactory from what the app registered in Koin, in the running Koin context.
package com.simpmusic.media_jvm.service

import com.belnotor.data.mediaservice.MediaServiceFactory
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

object MediaServiceLoader {
    fun load() {
        loadKoinModules(
            module {
                single<MediaServiceHandler> {
                    MediaServiceFactory.createMediaService(get(), get(), get(), get(), get(), get(), get())
                }
            },
        )
    }
}
