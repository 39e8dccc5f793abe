/*
 * Gives fragments a view binding that exists only while their view does: it is built in
 * onCreateView and cleared in onDestroyView. Once the view exists, custom fonts from FontManager
 * are applied, then the three init hooks run. Fonts are applied again on each resume. Subclasses
 * supply createBinding and override the hooks they need. The toast and font helpers do nothing
 * while the fragment has no context.
 */
package com.valrebex.suji.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.valrebex.suji.utils.CustomToast
import com.valrebex.suji.utils.FontManager

abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so callbacks that can outlive the
     * view must not touch binding.
     */
    protected val binding get() = _binding
        ?: throw IllegalStateException("ViewBinding is not initialized or already destroyed")

    protected abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = createBinding(inflater, container)
        // The getter succeeds here because _binding was assigned on the line above.
        return binding.root
    }

    /**
     * 생성된 View 계층에 커스텀 폰트를 적용한 뒤
     * initView → initData → initObservers 순서로 초기화합니다.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { FontManager.applyFontToView(it, view) }
        initView()
        initData()
        initObservers()
    }

    /** 화면에 다시 보일 때마다 폰트를 재적용합니다. */
    override fun onResume() {
        super.onResume()
        reapplyFont()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, for example on the back stack, so the
        // reference is dropped to release the old view hierarchy.
        _binding = null
    }

    /** 각 Fragment에서 View 초기화용 */
    protected open fun initView() {}
    /** 초기 데이터 로딩용 */
    protected open fun initData() {}
    /** 옵저버 등록용 */
    protected open fun initObservers() {}

    // ── 유틸 함수 ──────────────────────────────────────────────────

    protected fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Skipped silently when the fragment is detached and has no context.
        context?.let { CustomToast.show(it, message, duration) }
    }

    protected fun showCustomToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        context?.let { CustomToast.show(it, message, duration) }
    }

    protected fun showLoading(progressBar: View?, show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space; a null view is
        // ignored.
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 현재 Fragment의 View 계층에 커스텀 폰트를 다시 적용합니다.
     * View나 Context가 없으면 아무것도 하지 않습니다.
     */
    protected fun reapplyFont() {
        val root = view ?: return
        val ctx = context ?: return
        FontManager.applyFontToView(ctx, root)
    }
}
