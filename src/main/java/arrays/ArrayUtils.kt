/*
 * Helpers that create an array with another array's runtime component type, and reject an end
 * index greater than size.
 */
package arrays

fun <T> newArrayOfSameType(reference: Array<T>, size: Int): Array<T> {
    @Suppress("UNCHECKED_CAST")
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}

fun checkFromToIndex(toIndex: Int, size: Int): Unit =
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).") else Unit
