package com.uxcam.internal

/** The SDK's default internal API facade, installed in the component on first use. */
object DefaultInternalApiFacade
