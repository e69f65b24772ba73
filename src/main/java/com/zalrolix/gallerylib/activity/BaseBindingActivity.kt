/*
 * Creates the activity's view binding in onCreate and sets its root as the content view. A
 * subclass can inflate the binding itself. When inflateBinding returns null, the binding class is
 * taken from the generic type argument by reflection, and its static inflate(LayoutInflater) is
 * called.
 */
package com.zalrolix.gallerylib.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseBindingActivity<VB : ViewBinding> : BaseActivity(){

    @JvmField
    var binding : VB?=null

    abstract fun inflateBinding(inflater: LayoutInflater) : VB?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        binding = inflateBinding(inflater)

        if (binding==null) {
            var clazz: Class<*> = javaClass
            // Walks up from the concrete class, because the VB argument may be declared on an
            // intermediate subclass. A type argument that isn't a class with an inflate method
            // fails the cast or the lookup and yields null, so the loop moves on to the next one.
            while (clazz!= BaseBindingActivity::class.java) {
                val type = clazz.genericSuperclass
                if (type is ParameterizedType) {
                    val arguments = type.actualTypeArguments
                    for (it in arguments) {
                        val vb = try {
                            ((it as Class<*>).getMethod("inflate",
                                LayoutInflater::class.java).invoke(null,inflater)) as VB
                        } catch (e: Exception) {
                            null
                        }
                        if (vb!=null) {
                            binding = vb
                            break
                        }
                    }
                }
                if (binding!=null) break else clazz = clazz.getSuperclass()
            }
        }
        setContentView(binding?.root)
    }
}
