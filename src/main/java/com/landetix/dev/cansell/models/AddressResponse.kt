package com.landetix.dev.cansell.models

import com.google.gson.annotations.SerializedName

/** The server's answer to saving an address: the address's id. */
class AddressResponse(@SerializedName("id") var id: Int = 0)
