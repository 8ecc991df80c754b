/*
 * Shows one branch of an IF block as an editable card whose header depends on a mode: 0 empty, 1
 * and 3 otherwise, 2 otherwise-if, 4 equals. bindCard stores the context and parent, then bindObj
 * feeds the branch body to viewStat and its condition to viewIfx before refreshMode rebuilds the
 * children. measureContent wraps the header children into rows and gives viewStat, always added
 * last, a row of its own when open. collectData reads the edits back into a new ModeBranch.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.ListNode
import jian.syntax.ModeBranch
import jian.syntax.ScriptNode
import cn.obsavan.toolutils.ViewUtils

/*
一个IF语句块可能存在几种状态：
0.空（无否则，无执行语句）
1、3.否则语句（无条件，可通过 [ + ] 添加条件）
2.否则如果...（需要条件数据，可用重置条件，去除条件，去除本项）
4.等于...（需要条件数据，可用重置条件，去除条件，去除本项）
*/

@SuppressLint("ViewConstructor")
class JianCardIfxView(context: Context, val delItemClickListener: (ifxView: JianCardIfxView) -> Unit) : JianTagViewGroup(context, null){
  //当前显示模式 0原始模式为空 1、3否则 2否则如果模式 4等于模式
  var dataMode = DEFAULT_MODE
  /**
   * Condition editor, created once and re-added by refreshMode in modes 2 and 4.
   */
  var viewIfx = JianCardDataView(context, null)

  /**
   * Body editor; refreshMode adds it as the last child in every mode.
   */
  var viewStat = JianView(context, null)

  init {
    setWillNotDraw(false)
    viewIfx.reset()
  }

  companion object {
    const val DEFAULT_MODE = 0
  }

  /**
   * Equals-header menu: option 0 drops to mode 3, option 1 restarts mode 4 with an empty ListNode,
   * and option 2 hands this card to delItemClickListener.
   */
  fun showModeMenu(view: View) {
    DiaUtils.showRadioForView(view, { i ->
      when (i) {
        0 -> {
          refreshMode(3, null)
        }
        1 -> {

          refreshMode(4, ListNode())
        }
        2 -> {
          delItemClickListener(this)
        }
      }
    }, "去除条件", "重置条件", "去除本项")
  }

  /**
   * Same three options for the otherwise-if header, moving to mode 1 or back to mode 2.
   */
  fun showReloadMenu(view: View) {
    DiaUtils.showRadioForView(view, { i ->
      when (i) {
        0 -> {
          refreshMode(1, null)
          App.log("重新加载 ", System.currentTimeMillis())
        }
        1 -> {

          refreshMode(2, ListNode())
        }
        2 -> {
          delItemClickListener(this)
        }
      }
    }, "去除条件", "重置条件", "去除本项")
  }

  /**
   * Rebuilds all children for the mode; ifx is only read in modes 1 and 3, where [ + ] carries it
   * forward.
   */
  fun refreshMode(mode: Int, ifx: ScriptNode?) {

    removeAllViews()
    dataMode = mode
    data4UiIsUpdata = true
    if (mode != 0) {
      if (mode == 1 || mode == 3) {
        addKEY(App.getStringRes(R.string.否则))
          .setOnClickListener(IfxConditionClickListener(this, mode, ifx))
        // [ + ] promotes 1 to 2 and 3 to 4, using an empty ListNode when ifx is null.
        setClickHandler(createTextView("[ + ]", ColorPalette.msgColor), {
          val newMode = if (mode == 1) 2 else 4
          val node = ifx ?: ListNode()
          refreshMode(newMode, node)
        })
      } else if (mode == 2) {
        addKEY(App.getStringRes(R.string.否则如果))
          .setOnClickListener { showReloadMenu(it) }
        addText("(")
        addView(viewIfx)
        addText(")")
        createTextView("{...}", ColorPalette.parseColor("#a3d900"))
          .apply {
            visibility = View.GONE
            setClickHandler(this, {
              toggleOpen()
            })
          }
        addText("则")
      } else if (mode == 4) {
        addKEY(App.getStringRes(R.string.等于))
          .setOnClickListener { showModeMenu(it) }
        addView(viewIfx)
        createTextView("{...}", ColorPalette.parseColor("#a3d900"))
          .apply {
            visibility = View.GONE
            setClickHandler(this, {
              toggleOpen()
            })
          }
        addText("则")
      }
    }
    addView(viewStat)
  }

  /**
   * The condition is copied only in modes 2 and 4.
   */
  override fun collectData(): ModeBranch {
    val w1 = ModeBranch(dataMode)
    w1.body = viewStat.collectData()
    if (dataMode == 4 || dataMode == 2) {
      w1.condition = viewIfx.collectData()
    }
    return w1
  }


  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Draws a 1dp vertical guide at the left padding from viewStat's top to the bottom, only when
    // open and the mode is not 0.
    if (isOpen) {
      if (dataMode == DEFAULT_MODE) {
        return
      }
      val f = paddingLeft2Right.toFloat()
      paint.strokeWidth = ViewUtils.dpToPx(1F)
      paint.color = ColorPalette.primaryColor
      mPath.moveTo(f, viewStat.top.toFloat())
      mPath.lineTo(f, measuredHeight.toFloat())
      canvas.drawPath(mPath, paint)
    }
  }

  override fun bindCard(
    data: ScriptNode?,
    jianCtx: JianEditViewContext,
    cdata: ContainerNode,
    callback: ((t: ScriptNode) -> Unit)?
  ) {
    this.jianCtx = jianCtx
    this.cData.parent = cdata
    // Null data becomes an empty mode-0 branch with a new BlockNode body.
    bindObj(data ?: ModeBranch(0, null, BlockNode()))
  }

  // 测量流式布局
  override fun measureContent(maxWidth: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
    // Modes 1 and 2 start header rows at x 0; other modes indent them by paddingLeft2Right.
    val paddingLeft = when(dataMode){
      1, 2 -> 0
      else -> paddingLeft2Right
    }
    run {
      var left = paddingLeft
      var lineHeight = 0
      var list = ArrayList<View>()
      drawData.lineLeft.add(paddingLeft)
      if (childCount > 1) {
        // The last child is viewStat, laid out below; in mode 0 it is the only child, so this loop
        // is skipped.
        val realChildCount = childCount - 1
        for (index in 0 until realChildCount) {
          val child: View = getChildAt(index)
          val childWidth =
            child.measuredWidth + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
          val newWidth =
            left + childWidth + ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)
          // Wraps when the child would reach maxWidth on a non-empty row. For example, maxWidth
          // 300, left 250 and width 60 give 310, so a new row starts; the right margin is not
          // tested.
          if (left + childWidth >= maxWidth && left != paddingLeft) {
            // 换行
            drawData.lineHeights.add(lineHeight)
            drawData.lineViews.add(list)
            drawData.lineLeft.add(paddingLeft)
            list = ArrayList<View>()
            list.add(child)
            lineHeight = child.measuredHeight +
                    ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + ((child.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            left = child.measuredWidth +
                    ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) + ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0) + paddingLeft
          } else {
            // add到当前行
            val childHeight = child.measuredHeight +
                    ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + ((child.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            if (lineHeight < childHeight) {
              lineHeight = childHeight
            }
            list.add(child)
            left = newWidth
          }
        }
        if (list.size > 0) {
          drawData.lineHeights.add(lineHeight)
          drawData.lineViews.add(list)
        }
      }
    }
    //单独处理viewStat
    if(dataMode == 0) isOpen = true
    if(isOpen){
      viewStat.visibility = View.VISIBLE
      val paddingLeft = paddingLeft2Right
      val list = ArrayList<View>()
      drawData.lineLeft.add(paddingLeft)
      viewStat.layoutParams.width = maxWidth - paddingLeft
      measureChild(viewStat, widthMeasureSpec, heightMeasureSpec)
      list.add(viewStat)
      drawData.lineHeights.add(viewStat.measuredHeight)
      drawData.lineViews.add(list)
    }else{
      viewStat.visibility = View.GONE
    }
    //合计自身高度
    var sumHeight = 0
    for (h in drawData.lineHeights) {
      // Zero-height rows are skipped and each other row adds lineMargin, with the last margin
      // removed below: rows 40, 0, 100 and margin 8 give 148.
      if (h != 0) sumHeight += h + lineMargin
    }
    if (sumHeight > lineMargin) {
      sumHeight -= lineMargin
    }
    setMeasuredDimension(maxWidth, paddingTop2Bottom * 2 + sumHeight)
    return true
  }

  override fun bindObj(data: ScriptNode) {
    OBJ = data
    if (data is ModeBranch) {
      val w1 = data
      // jianCtx!! needs bindCard or an earlier assignment to have set the context.
      viewStat.loadData(w1.body, jianCtx!!, cData.parent)
      val b = w1.condition
      // A ListNode condition is used as is, another node becomes its single item, and null gives
      // an empty ListNode.
      val listNode = if (b is ListNode) b else ListNode().apply {
        if (b != null) items.add(b)
      }
      viewIfx.bindCard(listNode, jianCtx!!, cData.parent!!, null)
      refreshMode(w1.mode, w1.condition)
    } else {
      removeAllViews()
    }
    isInit = true
  }
}
