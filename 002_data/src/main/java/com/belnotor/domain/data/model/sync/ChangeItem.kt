package com.belnotor.domain.data.model.sync

import com.belnotor.domain.data.entities.sync.ChangeRecord

/** The change log's row under the name the change recorder uses. */
typealias ChangeItem = ChangeRecord

/** A change record built with the recorder's argument names. */
fun ChangeItem(clientRecordId: String, kind: String, id: String, op: String, value: String?, clientTs: Long, stateJson: String) =
    ChangeRecord(clientRecordId, kind, id, op, value, clientTs, stateJson)
