package com.belnotor.domain.data.model

import com.belnotor.domain.data.entities.SetVideoIdEntity

/** A track's set video id in a YouTube playlist, under the name the applier uses. */
typealias TrackRecord = SetVideoIdEntity
