package eon.node

/** The type of a tool class (工具类, and M's functions): members only, nothing to create. */
class JianVarData : TypeRef()
