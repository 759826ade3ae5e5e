package com.landetix.dev.cansell.models

/** A slide: a picture's path on the server and its version, as "path#version". */
class SlideModel(var image: String = "")
