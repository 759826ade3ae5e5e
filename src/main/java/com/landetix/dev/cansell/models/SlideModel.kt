package com.landetix.dev.cansell.models

/** A slide: "path#tag", a picture's path on the server and the tag its cached copy goes by. */
class SlideModel(var image: String = "")
