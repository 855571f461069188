package com.lanvilin.duoyou.entity.mine

import java.io.Serializable

//"meiqia_config":{"key":"<MEIQIA_KEY>","secret":"<MEIQIA_SECRET>"}
data class MeiqiaConfigEntity(
    val key: String,
    val secret: String
) : Serializable
