/*
 * Makes ViewPager page vertically by swapping touch axes before ViewPager sees them and by a
 * transformer that moves pages up and down with fading. While 禁止滑动 is true, its default, touches
 * are neither intercepted nor handled.
 */
package cn.obsavan.page.ivue.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
/**
 * Vertical ViewPager
 */
class VerticalViewPager : ViewPager{

	constructor(context:Context?, attributeSet: AttributeSet?):super(context!!,attributeSet){
		setPageTransformer(true, ParallaxTransformer())
	}

	var 禁止滑动 = true
	/**
	 * 交换x方向及y方向上的坐标
	 *  @param ev 要交换坐标的触摸事件
	 */
	fun swapAxes(ev:MotionEvent):MotionEvent{
		val w=width.toFloat()
		val h=height.toFloat()
		// On a 1080×1920 view, (108, 1536) becomes (864, 192), because y/h times w gives the new x
		// and x/w times h gives the new y.
		val swappedX=ev.y/h * w
		val swappedY=ev.x/w * h
		ev.setLocation(swappedX,swappedY)
		return ev
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		if(禁止滑动){
			return false
		}
		swapAxes(ev)
		val intercepted= super.onInterceptTouchEvent(ev)
		// A second swap maps the coordinates back, so the event is returned to the caller
		// unchanged.
		swapAxes(ev)
		return intercepted
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(ev: MotionEvent): Boolean {
		if(禁止滑动){
			return false
		}
		return super.onTouchEvent(swapAxes(ev))
	}

	/**
	 * 该类定义了竖排ViewPager中每个页面的渲染效果，即动画效果及 x 轴和 y 轴方向上的平移设置
	 */
	inner class ParallaxTransformer : ViewPager.PageTransformer{
		override fun transformPage(view: View, position: Float) {

			//----------设置动画效果------
			view.alpha = if(0.0f <= position && position <= 1.0f){
				1 - position
			}else if(-1.0f < position && position < 0.0f){
				1+position
			}else{
				0.0f
			}

			//---------设置分别在 x 轴和 y 轴方向上的平移------------
			view.translationX = view.width * -position
			view.translationY = position * view.height

		}

	}


}
