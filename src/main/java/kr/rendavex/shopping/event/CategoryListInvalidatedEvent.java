/*
 * Declares an empty class with no fields or methods; only its type carries meaning.
 */
package kr.rendavex.shopping.event;

public class CategoryListInvalidatedEvent {
}
