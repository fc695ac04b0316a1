/*
 * Gives login sync its JSON format and works out which services a received bundle actually carries
 * logins for.
 */
package com.belnotor.data.loginsync

import com.belnotor.domain.data.model.loginsync.LoginSyncService
import kotlinx.serialization.json.Json

object LoginSyncCodec {
    /**
     * Unknown keys in incoming JSON are skipped instead of failing the decode.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    /** One service per part the bundle carries. */
    fun extractServices(bundle: LoginBundle): List<LoginSyncService> =
        listOfNotNull(
            LoginSyncService.GOOGLE.takeIf { bundle.accounts.isNotEmpty() },
            LoginSyncService.LASTFM.takeIf { bundle.lastfm != null },
        )
}
