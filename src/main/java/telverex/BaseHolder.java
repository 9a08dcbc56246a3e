/*
 * Declares an empty package-private abstract base type with no members.
 */
package telverex;

abstract class BaseHolder {

}
