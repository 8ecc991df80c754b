package cn.obsavan.utils.touch

/** The direction a drag has taken; N while it has not yet left the touch slop. */
enum class OnTouchType {
    N, toLeft, toRight, toUp, toBottom
}
