package io.mpos.shared.accessories
