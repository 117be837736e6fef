package football;

// one slot of the match: a player, the ball, a post or an effect
final class Player
{
    byte kind;
    byte team;
    int life;

    int posX;
    int posY;
    int altitude;
    byte velX;
    byte velY;
    byte velZ;
    byte acceleration;
    byte maxSpeed;
    byte friction;
    byte drift;

    byte direction;
    int facing;
    int moving;
    byte canMoveX;
    byte canMoveY;
    int boxWidth;
    int boxHeight;

    int frame;
    byte frameCount;
    byte frameDelay;

    int baseX;
    int baseY;
    int formationX;
    int formationOffsetY;
    byte packed;

    int kickTimer;
    int kicking;
    int tackleTimer;
    int stunTimer;
    int chaseChance;
    int extra;

    Player(byte kind)
    {
        this.kind = kind;
    }
}
