// Stands in for the host SDK's incident metadata: the incident's uuid.
package com.instabug.commons.models

interface IncidentMetadata {
    val uuid: String?

    object Factory {
        @JvmStatic
        fun create(uuid: String?): IncidentMetadata = object : IncidentMetadata {
            override val uuid = uuid
        }
    }
}
