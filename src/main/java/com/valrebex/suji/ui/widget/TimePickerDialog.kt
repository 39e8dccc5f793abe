/*
 * Shows a centered popup with two cyclic wheels for hour and minute and reports the chosen pair
 * through a callback. Callers chain setTime and setOnTimeSelectedListener, then call display,
 * which hands the view to XPopup. XPopup later calls onCreate, which binds the layout, applies
 * fonts and builds both wheels from the stored initial values. Confirm reads the wheel positions,
 * passes them to the listener and dismisses, while cancel only dismisses. Because the popup is
 * destroyed on dismiss, onDestroy clears the binding.
 */
package com.valrebex.suji.ui.widget

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.toColorInt
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.valrebex.suji.R
import com.valrebex.suji.databinding.DialogTimePickerBinding
import com.valrebex.suji.utils.FontManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 时间选择框组件（滚轮选择器）
 *
 * - 小时:分钟两列独立滚轮
 * - 通过 FontManager 设置框内字体
 */
class TimePickerDialog(context: Context) : CenterPopupView(context) {

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is null before the popup is shown and
     * after it is gone; the helper methods return early in that case.
     */
    private var binding: DialogTimePickerBinding? = null

    /**
     * Read only when onCreate builds the wheels, so setTime must be called before display to
     * change the starting positions.
     */
    private var initialHour: Int = 9
    private var initialMinute: Int = 0

    private var onTimeSelectedListener: ((hour: Int, minute: Int) -> Unit)? = null

    // 小时列表 (00-23)
    private val hours = (0..23).map { String.format("%02d", it) }
    // 分钟列表 (00-59)
    private val minutes = (0..59).map { String.format("%02d", it) }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_time_picker
    }

    override fun onCreate() {
        super.onCreate()
        binding = DialogTimePickerBinding.bind(popupImplView)

        // 应用弹窗字体
        binding?.root?.let { view ->
            FontManager.applyFontToActivity(context, view)
        }

        // 标题使用明朝字体
        binding?.tvTitle?.let { title ->
            FontManager.applyHelperFont(context, title, FontManager.HelperFontType.MINGCHAO)
        }

        initWheelViews()
        setupClickListeners()
    }

    private fun initWheelViews() {
        val binding = binding ?: return

        // 判断暗黑模式
        val isDarkMode = (context.resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES

        // 暗黑模式和明亮模式使用不同的颜色
        val normalTextColor = if (isDarkMode) "#8E8E93".toColorInt() else "#A9A8AF".toColorInt()
        val selectedTextColor = if (isDarkMode) Color.WHITE else "#1B1A1F".toColorInt()
        val dividerColor = if (isDarkMode) "#4A4A4C".toColorInt() else "#DDDDDB".toColorInt()

        // 小时滚轮
        setupWheelView(binding.wheelHour, hours, initialHour, normalTextColor, selectedTextColor, dividerColor)

        // 分钟滚轮
        setupWheelView(binding.wheelMinute, minutes, initialMinute, normalTextColor, selectedTextColor, dividerColor)
    }

    private fun setupWheelView(
        wheelView: WheelView,
        data: List<String>,
        initialPosition: Int,
        normalTextColor: Int,
        selectedTextColor: Int,
        dividerColor: Int
    ) {
        // 根据当前字体选择滚轮字体
        val wheelTypeface = if (FontManager.isDefaultFont(context)) {
            // 默认字体使用古体仿宋
            FontManager.getTypefaceByFileName(context, FontManager.HelperFontType.GUTIFANGSONG.fileName)
        } else {
            FontManager.getTypeface(context)
        }

        // Each list holds the zero-padded form of its own index, so a wheel position equals the
        // hour or minute value; for example, index 7 of the hour wheel shows "07", and confirm
        // reports 7.
        wheelView.adapter = object : WheelAdapter<String> {
            override fun getItemsCount(): Int = data.size
            override fun getItem(index: Int): String = data[index]
            override fun indexOf(o: String): Int = data.indexOf(o)
        }
        // The initial value is used directly as an index, which works because setTime keeps it
        // within 0..23 or 0..59.
        wheelView.currentItem = initialPosition
        // Scrolling past the last item wraps around, for example from 23 back to 00 on the hour
        // wheel.
        wheelView.setCyclic(true)  // 开启无限循环滚动
        wheelView.setTextColorOut(normalTextColor)
        wheelView.setTextColorCenter(selectedTextColor)
        wheelView.setDividerColor(dividerColor)
        wheelView.setDividerType(WheelView.DividerType.WRAP)
        wheelView.setLineSpacingMultiplier(2.5f)
        wheelView.setTextSize(17f)
        wheelView.setItemsVisibleCount(5)  // 显示5个条目，上下各2个

        // 滚轮使用动态字体
        wheelTypeface?.let { wheelView.setTypeface(it) }

        // 设置OnItemSelectedListener以响应滚动事件
        wheelView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // 滚动时WheelView会自动更新UI，无需额外处理
            }
        })
    }

    private fun setupClickListeners() {
        val binding = binding ?: return

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            // Reads the wheel indices when confirm is tapped instead of tracking them through the
            // selection listener; each index is already the time value.
            val selectedHour = binding.wheelHour.currentItem
            val selectedMinute = binding.wheelMinute.currentItem

            // If no listener was set, nothing is reported, but the dialog still closes.
            onTimeSelectedListener?.invoke(selectedHour, selectedMinute)
            dismiss()
        }

        // 字体应用：使用明朝化类型
        FontManager.applyHelperFont(context, binding.btnCancel, FontManager.HelperFontType.MINGCHAO)
        // Fonts for both buttons are set here, after their click handlers, while the binding is
        // known to be non-null.
        FontManager.applyHelperFont(context, binding.btnConfirm, FontManager.HelperFontType.MINGCHAO)

        // 取消按钮使用灰色
        binding.btnCancel.setTextColor("#DAD9DE".toColorInt())
    }

    /**
     * 设置初始时间
     */
    fun setTime(hour: Int, minute: Int): TimePickerDialog {
        // Out-of-range values are clamped instead of rejected; for example, setTime(25, -3) starts
        // the wheels at 23:00.
        this.initialHour = hour.coerceIn(0, 23)
        this.initialMinute = minute.coerceIn(0, 59)
        return this
    }

    /**
     * 设置时间选择回调
     * @param listener 回调函数，参数为 (hour, minute)
     */
    fun setOnTimeSelectedListener(listener: (hour: Int, minute: Int) -> Unit): TimePickerDialog {
        this.onTimeSelectedListener = listener
        return this
    }

    /**
     * 显示时间选择框
     */
    fun display(): TimePickerDialog {
        // isDestroyOnDismiss makes XPopup destroy the popup once it closes, which leads to
        // onDestroy.
        XPopup.Builder(context)
            .hasShadowBg(true)
            .isDestroyOnDismiss(true)
            .asCustom(this)
            .show()
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view binding so that this object no longer holds the destroyed popup's
        // views.
        binding = null
    }
}
