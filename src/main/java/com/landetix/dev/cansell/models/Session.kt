package com.landetix.dev.cansell.models

/** The stored session: the signed-in user's Authorization token. */
class Session(var token: String? = null)
