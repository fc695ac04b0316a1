/*
 * Gives the sync records extra read-only names. Each name is a getter over an existing field with
 * no storage of its own, and several names share one field.
 */
package com.belnotor.data.librarysync

import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord

// Other names by which the library sync code reads the fields of its records.

internal val ChangeRecord.kind get() = type
/**
 * entity and kind both read type, so the two names can never disagree.
 */
internal val ChangeRecord.entity get() = type
internal val ChangeRecord.op get() = action
internal val ChangeRecord.operation get() = action
internal val ChangeRecord.at get() = timestamp
/**
 * device and origin both read personal_data_id.
 */
internal val ChangeRecord.device get() = personal_data_id
internal val ChangeRecord.origin get() = personal_data_id
/**
 * The reverse direction: on a ChangeWire, type reads entity.
 */
internal val ChangeWire.type get() = entity
internal val PlaylistMeta.browseId get() = youtubePlaylistId
internal val PlaylistRecord.key get() = syncId
internal val PlaylistRecord.date get() = createdAt
