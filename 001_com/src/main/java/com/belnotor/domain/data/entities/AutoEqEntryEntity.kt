package com.belnotor.domain.data.entities

/** A row of `autoeq_entry`: one headphone profile of the AutoEq index. */
data class AutoEqEntryEntity(val path: String, val name: String, val source: String, val rig: String?)
