package io.sydatra.payserver.server.service.setup.parser
