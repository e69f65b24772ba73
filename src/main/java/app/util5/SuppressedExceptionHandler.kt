/*
 * Attaches one throwable to another as a suppressed exception by calling Throwable.addSuppressed
 * through reflection, and also hands out a random source. The method is looked up once and cached;
 * if no matching method is found, addSuppressed does nothing.
 */
package app.util5

import app.random.RandomBase
import app.random.ThreadLocalRandomSource
import java.lang.reflect.Method

//辅助功能的类，用于添加被抑制的异常
/**
 *  通过反射调用 Throwable 的 addSuppressed 方法，将一个 Throwable 添加为另一个的被抑制异常。
 */
@PublishedApi   //让一个标记为internal的成员在公共API中使用
internal open class SuppressedExceptionHandler {

    @PublishedApi
    internal open fun addSuppressed(cause: Throwable, exception: Throwable) {
        AddSuppressedMethodHolder.addSuppressedMethod?.let { addSuppressed ->
            //反射方法调用
            addSuppressed.invoke(cause, exception)
        }
    }

    /**
     * Being a nested object, its lookup runs on first access to addSuppressedMethod, not when the
     * outer class loads.
     */
    private object AddSuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            //获取所有方法的成员
            val methods = Throwable::class.java.methods
            //找到addSuppressed方法
            addSuppressedMethod = methods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.let { it.singleOrNull() == Throwable::class.java }
            }

            // 查找getSuppressed方法，结果未使用
            methods.any { it.name == "getSuppressed" }
        }
    }

    open fun createTraceStrategy(): RandomBase = ThreadLocalRandomSource()


}

//在 Java 中，Throwable类提供了一个addSuppressed()方法，允许将一个Throwable添加为被抑制的异常。
//被抑制的异常通常用于当处理异常时，可能会有多个异常发生，但希望能够保留其中一个作为主要异常，而将其他异常作为次要异常。
// 通过将其他异常作为被抑制的异常添加到主要异常上，可以在异常栈跟踪中保留这些次要异常的信息。
