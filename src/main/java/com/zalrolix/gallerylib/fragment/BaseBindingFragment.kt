/*
 * Base fragment that creates a ViewBinding once and uses its root as the fragment view. A
 * subclass's getViewBinding is tried first. If that returns null, reflection finds the binding
 * class among the generic type arguments and calls its static inflate method. The binding is kept,
 * so later onCreateView calls return the same root.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseBindingFragment<VB : ViewBinding> : BaseFragment() {

    private var _binding: VB? = null

    private fun _getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB? {
        // 利用反射执行静态方法 VB的inflate()
        var viewBinding: VB? = null
        // Walks from the runtime class up toward BaseBindingFragment. For class A :
        // BaseBindingFragment<FooBinding>(), A's generic superclass already names FooBinding, so
        // FooBinding.inflate is found on the first pass.
        var clazz: Class<*> = javaClass
        while (clazz != BaseBindingFragment::class.java && viewBinding == null) {
            val superClass = clazz.genericSuperclass
            if (superClass is ParameterizedType) {
                val actualTypeArguments = superClass.actualTypeArguments
                for (temp in actualTypeArguments) {
                    try {
                        // A type variable argument fails the cast and a class without this inflate
                        // signature throws NoSuchMethodException; both are caught so the next
                        // argument is tried.
                        val inflate = (temp as Class<*>).getMethod(
                            "inflate",
                            LayoutInflater::class.java,
                            ViewGroup::class.java,
                            Boolean::class.java
                        )
                        // attachToParent is false because the fragment manager adds the returned
                        // root to the container itself.
                        viewBinding = inflate.invoke(null, inflater, container, false) as VB
                        break
                    } catch (_: Exception) {
                    }
                }
            }
            clazz = clazz.superclass!!
        }
        return viewBinding
    }

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB?

    val viewBinding: VB? get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is created only once per instance, so a view recreated after onDestroyView
        // reuses it.
        if (_binding == null) {
            _binding = getViewBinding(inflater, container) ?: _getViewBinding(inflater, container)
        }

        return _binding?.root
    }
}
