/*
 * Size box that a profile keeps for its picture.
 */
package unnamed;

final class Config {
    int width;
    int height;
}
