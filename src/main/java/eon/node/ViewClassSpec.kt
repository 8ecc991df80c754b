package eon.node

/** The type a view class (视图 and its widget kinds) is known by in the jian editor. */
class ViewClassSpec : TypeRef()
