package wrl;

/**
 * One slot of the match: a team player, the ball, a post or an effect.
 */
final class PlayerState {
    /**
     * Team id 0..9 for a team player, 15 the ball, 17 and 18 the posts, 19 the referee, 2 dust.
     */
    byte role;
    byte team;
    int life;
    int posX;
    int posY;
    /**
     * Height above the ground in px.
     */
    int height;
    byte velX;
    byte velY;
    byte velZ;
    byte accel;
    byte maxSpeed;
    byte friction;
    /**
     * Added to velY every step.
     */
    byte gravity;
    /**
     * 0 up, clockwise to 7.
     */
    byte facing;
    /**
     * 0 facing up the screen, 1 facing down.
     */
    int sideRow;
    int moving;
    byte applyX;
    byte applyY;
    /**
     * Box width and height in px.
     */
    int boxWidth;
    int boxHeight;
    int animCounter;
    byte frameCount;
    byte frameLength;
    int restX;
    int restY;
    /**
     * Formation slot: x on the field, y relative to the ball.
     */
    int slotX;
    int slotY;
    /**
     * 1 for a scrum packer.
     */
    byte formationFlag;
    int carrierKick;
    int kickCharge;
    int tackling;
    int cooldown;
    int chance;
    int extra;

    PlayerState(byte role) {
        this.role = role;
    }
}
