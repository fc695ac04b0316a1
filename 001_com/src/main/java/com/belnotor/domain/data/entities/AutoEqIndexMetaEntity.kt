package com.belnotor.domain.data.entities

/** The single row of `autoeq_index_meta`: the index ETag and when it was last checked. */
data class AutoEqIndexMetaEntity(val id: Int = 0, val etag: String?, val fetchedAt: Long)
