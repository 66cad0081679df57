/*
 * Converts objects to and from JSON through one shared Gson instance, and walks an object by
 * reflection so that null public fields get defaults: an empty string, an empty ArrayList, a zero
 * of the right boxed type, false, or a new instance of a custom class. setDefaultValue is the
 * entry point and visits each declared field through setValue. setValue either fills a null field
 * or goes down into nested custom objects, List elements and Object array elements by calling
 * setDefaultValue again. getNumber picks the zero for a numeric type, and isCustomClass decides
 * which classes are walked.
 */
package com.vellerel.landiclassplatform.utils;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

    /**
     * Both toJson and fromJson use this field; it is public and not final, so if other code
     * replaces it both methods switch to the new instance.
     */
    public static Gson gson = new Gson();
    public static final String TAG = "GsonUtil";

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 原理就是通过递归所有字段，赋默认值
     */
    public static <T> T setDefaultValue(T object) {
        if (object == null) {
            if (object instanceof List) {
                LogUtil.e(TAG, "setDefaultValue object but object == null! ,type == List");
                object = (T) new ArrayList<>();
            } else if (object instanceof String) {
                LogUtil.e(TAG, "setDefaultValue object but object == null! ,type == String");
                object = (T) new String();
            } else {
                LogUtil.e(TAG, "setDefaultValue object but object == null! type == unknow");
            }
            return object;
        } else if (!isCustomClass(object.getClass())) {
            return object;
        }
        // getDeclaredFields returns only the fields declared on the object's own class, so public
        // fields inherited from a superclass are not filled.
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            // No setAccessible call is made, so only public fields can be read and set; any other
            // field is logged and left as it is.
            if (Modifier.isPublic(field.getModifiers())) {
                try {
                    // A failure on one field is logged and the loop goes on to the rest. The
                    // RuntimeException thrown from setValue for unhandled value types is logged
                    // the same way.
                    setValue(field, object);
                } catch (IllegalAccessException e) {
                    LogUtil.e(TAG, "setDefaultValue error1:entity=" + object.getClass() + ",field=" + field.getName() + ",msg=" + e.getMessage());
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "setDefaultValue error2:entity=" + object.getClass() + ",field=" + field.getName() + ",msg=" + e.getMessage());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.e(TAG, "field modifier is not public,"
                        + "fieldname=" + field.getName()
                        + ",modifier=" + field.getModifiers()
                        + ",object.type=" + object.getClass());
            }
        }
        return object;
    }


    /**
     * Handles one field of object. A null value gets a default chosen by the field's declared
     * type. A non-null value is walked when it is a custom object, a List or an Object array, so
     * nested graphs are filled depth first.
     */
    private static <T> void setValue(Field field, T object) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException {
        Object value = field.get(object);
        if (value == null) {
            // 判断Object的类型，根据不同的类型设置不同的默认值
            if (String.class.isAssignableFrom(field.getType())) {  //type 为string类型
                field.set(object, "");
            } else if (List.class.isAssignableFrom(field.getType())) { // type 为list
                field.set(object, new ArrayList<>());
            } else if (Number.class.isAssignableFrom(field.getType())) {
                LogUtil.e(TAG, "field is Number ,but value == null,field=" + field);
                Number value1 = getNumber(field.getType());
                field.set(object, value1);
            } else if (Boolean.class.isAssignableFrom(field.getType())) {
                LogUtil.e(TAG, "field is Boolean ,but value == null,field=" + field);
                field.set(object, false);
            } else if (isCustomClass(field.getType())) { //自定义类型
                //对象null，赋上一个空对象
                Constructor constructor = field.getType().getDeclaredConstructor();
                Object defaultValue = constructor.newInstance();
                LogUtil.d(TAG, "field.type=" + field.getType()
                        + ",constructor :" + constructor + ",field.name =" + field.getName() + ",field.value == " + field.get(object));
                field.set(object, setDefaultValue(defaultValue));
                String json = defaultValue.toString();
                LogUtil.d(TAG, "setDefauit value:" + json);
            }
        } else if (isCustomClass(value.getClass())) { //自定义类型，存在嵌套
            setDefaultValue(value); // 递归调用
        } else if (value instanceof List) { // list
            // Each element goes through setDefaultValue, which returns non-custom elements
            // unchanged; null elements are not replaced in the list.
            List<?> list = (List<?>) value;
            for (Object o : list) {
                setDefaultValue(o);
            }
        } else if (value instanceof Object[]) { // 数组
            Object[] objs = (Object[]) value;
            for (Object v : objs) {
                setDefaultValue(v);
            }
        } else if (value instanceof String) {
            ;//skip
        } else if (value instanceof Number) {
            ;//skip
        } else if (value instanceof Boolean) {
            ;//skip
        } else if (value instanceof int[]) {
            ;//skip
        } else if (value instanceof long[]) {
            ;//skip
        } else if (value instanceof double[]) {
            ;//skip
        } else if (value instanceof float[]) {
            ;//skip
        } else {
            LogUtil.e(TAG, "the case not consider in,"
                    + "object==" + object
                    + ",fieldname =="
                    + field.getName()
                    + ",fieldvalue=" + value
                    + ",packagename:"
                    + value.getClass().getPackage());
            throw new RuntimeException("some cases are not considered in when setDefaultValue");
        }
    }

    /**
     * Tests the type with isAssignableFrom against Integer, Double, Float, Long, Short and Byte,
     * in that order, and returns the matching zero. Any other Number subclass, such as BigDecimal,
     * gets null.
     */
    private static Number getNumber(Class<?> clazz) {
        if (Integer.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0;
        } else if (Double.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0.0;
        } else if (Float.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Number ,but value == null,field=" + clazz);
            return 0.0f;
        } else if (Long.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Long ,but value == null,field=" + clazz);
            return 0L;
        } else if (Long.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Long ,but value == null,field=" + clazz);
            return 0L;
        } else if (Short.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Short,but value == null,field=" + clazz);
            return new Short("0");
        } else if (Byte.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "field is Byte,but value == null,field=" + clazz);
            return new Byte("0");
        } else {
            LogUtil.e(TAG, "field is otherNumber not Normal Number Class,but value == null,field=" + clazz);
            return null;
        }
    }

    /**
     * 判断是否是自己的类
     */
    private static boolean isCustomClass(Class clazz) throws NullPointerException {
        // A class counts as custom only when its package name contains the marker text. A null
        // class, or a class with no package (the Class API gives none for primitive and array
        // types), is not custom.
        if (clazz == null) {
            LogUtil.e(TAG, "isCustomClass clazz== null");
            return false;
        }
        if (clazz.getPackage() == null) {
            LogUtil.e(TAG, "isCustomClass clazz.getpackage== null,clazz=" + clazz);
            return false;
        }
        return clazz.getPackage().toString().contains("abc360");
    }

}
