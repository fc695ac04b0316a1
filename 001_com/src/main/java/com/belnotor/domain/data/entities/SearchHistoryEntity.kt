package com.belnotor.domain.data.entities

/** A row of `search_history`. */
data class SearchHistoryEntity(val query: String)
