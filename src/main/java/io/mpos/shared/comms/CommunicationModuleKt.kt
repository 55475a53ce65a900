package io.mpos.shared.comms
