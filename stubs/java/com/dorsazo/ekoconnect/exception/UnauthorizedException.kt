// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// the error for an action the signed-in integratee is not authorized to take.
package com.dorsazo.ekoconnect.exception

class UnauthorizedException(message: String) : Exception(message)
