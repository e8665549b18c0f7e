// Stand-in for Tink's ProtoParametersSerialization under its shrunk name.
package com.google.crypto.tink.internal

class q_2
