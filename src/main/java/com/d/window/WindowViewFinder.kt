/*
 * Lists the root views of the current process's windows, each paired with its window layout
 * params, by reading the window manager's private fields through reflection. getWindowViews
 * reaches the internal window holder first and then reads its parallel roots and params
 * collections. It unwraps each root's view and falls back to the plain view list when no visible
 * root is found. getFieldValue returns null on any failure, so a missing field shows up later as a
 * cast or `!!` exception.
 */
package com.d.window

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import java.lang.reflect.Field

/**
 * Collects the root views of the activity's windows by reading the
 * window manager's internal fields through reflection.
 */
object WindowViewFinder {
    /**
     * Only this name is searched up the superclass chain; every other name must be declared on the
     * object's own class.
     */
    private val windowManagerField = "mWindowManager"

    private val globalField = "mGlobal"
    private val rootsField = "mRoots"
    private val paramsField = "mParams"
    private val viewField = "mView"
    private val viewsField = "mViews"

    /**
     * Yields null when obj is null, the field is absent or reading fails; the exception is printed
     * and swallowed, never rethrown.
     */
    private fun getFieldValue(name: String, obj: Any?): Any? {
        var value: Any? = null
        try {
            var field: Field? = null
            if (name == windowManagerField) {
                // the window manager field may live in a superclass
                if (obj != null) {
                    field = findField(name, obj.javaClass)
                } else {
                    throw NullPointerException()
                }
            } else if (obj != null) {
                field = obj.javaClass.getDeclaredField(name)
            }
            field?.isAccessible = true
            if (field != null) {
                value = field.get(obj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Checks clazz, then each superclass up to but excluding Object, and returns the first field
     * with that name on the nearest class; throws NoSuchFieldException if none matches.
     */
    private fun findField(name: String, clazz: Class<*>): Field {
        var currentClass: Class<*> = clazz
        while (currentClass != Any::class.java) {
            val fields = ArrayList<Field>()
            for (field in currentClass.declaredFields) {
                if (name == field.name) {
                    fields.add(field)
                }
            }
            for (field in fields) {
                return field
            }
            currentClass = currentClass.superclass
        }
        throw NoSuchFieldException("Field: $name is not found in class: $clazz")
    }

    @Suppress("UNCHECKED_CAST")
    fun getWindowViews(activity: Activity): List<WindowViewEntry> {
        val views = ArrayList<WindowViewEntry>()
        val windowManager: Any?
        // API 17+ keeps the window lists in WindowManagerGlobal
        windowManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // `!!` turns a failed lookup into an immediate NullPointerException rather than a
            // later cast failure.
            getFieldValue(
                globalField,
                activity.windowManager
            )!!
        } else {
            getFieldValue(windowManagerField, activity.windowManager)!!
        }
        val rootsObj = getFieldValue(rootsField, windowManager)
        val paramsObj = getFieldValue(paramsField, windowManager)
        // API 19+ stores roots and params in lists instead of arrays
        val roots: Array<Any>
        roots = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (rootsObj as List<Any>).toTypedArray()
        } else {
            rootsObj as Array<Any>
        }
        val params: Array<WindowManager.LayoutParams>
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (paramsObj as List<WindowManager.LayoutParams>).toTypedArray()
        } else {
            paramsObj as Array<WindowManager.LayoutParams>
        }
        // roots and params are read as parallel collections, so params[i] belongs to roots[i].
        // With three roots where the middle view is GONE, the result holds two entries with
        // params[0] and params[2].
        for (i in roots.indices) {
            val viewObj = getFieldValue(viewField, roots[i])
            val view = viewObj as View?
            if (view != null && view.visibility == View.VISIBLE) {
                views.add(WindowViewEntry(view, params[i]))
            }
        }
        // fall back to the plain view list when no visible root was found
        if (views.isEmpty()) {
            val viewObj = getFieldValue(viewsField, windowManager)
            val rootViews: Array<View>
            rootViews = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                (viewObj as ArrayList<View>).toTypedArray()
            } else {
                viewObj as Array<View>
            }
            if (rootViews.isNotEmpty()) {
                for (i in rootViews.indices) {
                    // Views are added here without a visibility check and still paired by index,
                    // which needs params to be at least as long as rootViews.
                    views.add(WindowViewEntry(rootViews[i], params[i]))
                }
            }
        }
        return views
    }
}
