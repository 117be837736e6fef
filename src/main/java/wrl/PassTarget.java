package wrl;

/**
 * A pass target, or the collision box of a moving object: index holds its width and range its
 * height.
 */
final class PassTarget {
    int index;
    int posX;
    int posY;
    int range;
}
