package io.sydatra.payserver.server.service.sdk.updates
