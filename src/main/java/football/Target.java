package football;

// a pass target (index, position, squared distance) or a collision box (width, position, height)
final class Target
{
    int index;
    int x;
    int y;
    int extent;
}
