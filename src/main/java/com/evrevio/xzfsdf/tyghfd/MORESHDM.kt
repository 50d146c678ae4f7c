package com.evrevio.xzfsdf.tyghfd

data class MORESHDM(val imageId: Int)
