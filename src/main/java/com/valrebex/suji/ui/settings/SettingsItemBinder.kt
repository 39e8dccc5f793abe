/*
 * Binds one settings row for the list adapter, choosing the work by the type of the model the view
 * holder carries. Divider and stats rows only get the font. Spacer rows get a pixel height from
 * their dp value. Entry rows fill the icon, title, tag, badge, subtitle, switch or arrow, and tips
 * icon from the model. Holders are recycled, so most optional views are shown or hidden on every
 * bind, and click listeners are set or removed, so state from an earlier row does not carry over.
 */
package com.valrebex.suji.ui.settings

import android.view.View

import com.valrebex.suji.R
import com.valrebex.suji.data.model.SettingDivider
import com.valrebex.suji.data.model.SettingEntry
import com.valrebex.suji.data.model.SettingItem
import com.valrebex.suji.data.model.SettingSpacer
import com.valrebex.suji.data.model.SettingStats
import com.valrebex.suji.databinding.ItemSettingBinding
import com.valrebex.suji.databinding.ItemSettingSpacerBinding
import com.valrebex.suji.utils.FontManager
import com.drake.brv.BindingAdapter

/**
 * 设置列表条目绑定。
 */
internal class SettingsItemBinder(
    private val activity: SettingsActivity
) : (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        // The font is applied before the type check, so every row type gets it, including dividers
        // and stats.
        FontManager.applyFontToView(activity, holder.itemView)
        val item = holder.getModel<SettingItem>()

        when (item) {
            is SettingDivider, is SettingStats -> {
                // Nothing to bind for dividers
            }
            is SettingSpacer -> {
                val binding = holder.getBinding<ItemSettingSpacerBinding>()
                val layoutParams = binding.spacer.layoutParams
                // Converts dp to pixels: heightDp 16 at density 2.75 gives 44.0, which truncates
                // to 44 px. The params are assigned back so the view lays out again.
                layoutParams.height = (item.heightDp * activity.resources.displayMetrics.density).toInt()
                binding.spacer.layoutParams = layoutParams
            }
            is SettingEntry -> {
                val binding = holder.getBinding<ItemSettingBinding>()

                // 图标颜色
                binding.ivIcon.setImageResource(item.iconRes)
                // The tint is read through the activity theme, so it follows that theme's color
                // resources.
                binding.ivIcon.setColorFilter(activity.resources.getColor(R.color.settings_icon_color, activity.theme))

                binding.tvTitle.text = item.label

                // 显示 tag
                if (item.rightAreaText != null) {
                    binding.tvTag.visibility = View.VISIBLE
                    binding.tvTag.text = item.rightAreaText
                } else {
                    binding.tvTag.visibility = View.GONE
                }

                // VIP 标识
                val showVipBadge = item.showPremiumBadge
                // The badge is hidden when the flag is false, so a recycled holder does not keep a
                // badge from another row.
                binding.ivVipBadge.visibility = if (showVipBadge) View.VISIBLE else View.GONE

                // 显示副标题
                if (item.statusText != null) {
                    binding.tvSubtitle.visibility = View.VISIBLE
                    binding.tvSubtitle.text = item.statusText
                    
                    // 如果副标题可以点击（如密码显示），设置样式
                    if (item.id == "password" && item.onStatusClick != null) {
                        // 密码：增大点击区域并添加 padding
                        binding.tvSubtitle.minWidth = (32 * activity.resources.displayMetrics.density).toInt()
                        // Only the password row with a click handler gets the larger touch target.
                        // At density 3 that is a minimum width of 96 px and padding of 18, 24, 18
                        // and 24 px (start, top, end, bottom).
                        binding.tvSubtitle.setPaddingRelative(
                            (6 * activity.resources.displayMetrics.density).toInt(),
                            (8 * activity.resources.displayMetrics.density).toInt(),
                            (6 * activity.resources.displayMetrics.density).toInt(),
                            (8 * activity.resources.displayMetrics.density).toInt()
                        )
                    } else {
                        // 其他副标题：恢复默认
                        binding.tvSubtitle.minWidth = 0
                        // This reset is needed because a recycled holder may still carry the
                        // password row's larger width and padding.
                        binding.tvSubtitle.setPaddingRelative(0, 0, 0, 0)
                    }
                    
                    if (item.onStatusClick != null) {
                        binding.tvSubtitle.setOnClickListener {
                            // The safe call means nothing happens if the handler is null when the
                            // click arrives.
                            item.onStatusClick?.invoke()
                        }
                    } else {
                        binding.tvSubtitle.setOnClickListener(null)
                    }
                } else {
                    binding.tvSubtitle.visibility = View.GONE
                    // A hidden subtitle also loses its listener, so a reused holder cannot fire
                    // another row's status handler.
                    binding.tvSubtitle.setOnClickListener(null)
                }

                // 处理开关
                if (item.showSwitch) {
                    binding.switchToggle.visibility = View.VISIBLE

                    // 先移除旧的监听器，避免误触发
                    binding.switchToggle.setOnCheckedChangeListener(null)

                    // Set initial state from model
                    binding.switchToggle.isChecked = item.isOn
                    // The model state is applied while no listener is attached, so restoring
                    // isChecked does not report a change. A disabled switch is drawn at half
                    // opacity.
                    binding.switchToggle.isEnabled = item.switchEnabled
                    binding.switchToggle.alpha = if (item.switchEnabled) 1.0f else 0.5f

                    // Set listener for user interactions
                    binding.switchToggle.setOnCheckedChangeListener { _, isChecked ->
                        if (item.switchEnabled) {
                            // Changes are forwarded only while the model says the switch is
                            // enabled.
                            item.onSwitchChange?.invoke(isChecked)
                        }
                    }
                    // Switch rows never show the arrow, whatever arrowDraw says.
                    binding.ivArrow.visibility = View.GONE
                } else {
                    binding.switchToggle.visibility = View.GONE
                    // Without a switch, the arrow follows arrowDraw. Its tint is set even when the
                    // arrow is hidden.
                    binding.ivArrow.visibility = if (item.arrowDraw) View.VISIBLE else View.GONE
                    binding.ivArrow.setColorFilter(activity.resources.getColor(R.color.settings_arrow_color, activity.theme))
                }

                // 处理提示图标
                if (item.showActionButton) {
                    binding.ivTips.visibility = View.VISIBLE
                    binding.ivTips.setOnClickListener {
                        // The tapped icon view is passed to the handler.
                        item.onActionClick?.invoke(it)
                    }
                } else {
                    binding.ivTips.visibility = View.GONE
                }

                // 隐藏设置图标
                binding.ivSettingIcon.visibility = View.GONE

                // 设置点击事件
                if (item.showSwitch && item.onClick != null) {
                    // This branch and the next install the same row handler, so a row is clickable
                    // whenever onClick is set, with or without a switch.
                    holder.itemView.setOnClickListener { 
                        item.onClick?.invoke() 
                    }
                } else if (!item.showSwitch && item.onClick != null) {
                    holder.itemView.setOnClickListener {
                        item.onClick?.invoke()
                    }
                } else {
                    // Removes any row listener left from an earlier bind of this holder.
                    holder.itemView.setOnClickListener(null)
                }
            }
        }
    }
}
