package jian.syntax

/** The syntax tree's node base, which Node2 declares; most of the tree names it ScriptNode. */
typealias ScriptNode = Node2
