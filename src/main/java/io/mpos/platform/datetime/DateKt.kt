package io.mpos.platform.datetime
