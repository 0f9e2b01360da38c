/**
 * One slot of a sprite pool: the player, an enemy, a player bullet, an enemy bullet, a pickup or
 * an effect. Each pool reads only the fields it needs.
 */
public class Sprite {
    public boolean active;
    public boolean animating;
    public boolean dead;
    public boolean effectActive;
    public boolean flagSet;
    public boolean hit;
    public boolean invincible;
    public boolean showEffect;
    public boolean special;
    public int aim;
    public int anim;
    public int animTick;
    public int damage;
    public int deathTimer;
    public int direction;
    public int dx;
    public int dy;
    public int effectFrame;
    public int effectKind;
    public int facing;
    public int frame;
    public int halfHeight;
    public int halfWidth;
    public int hitTimer;
    public int hp;
    public int kind;
    public int knockX;
    public int knockY;
    public int lane;
    public int level;
    public int link;
    public int offsetX;
    public int offsetY;
    public int pattern;
    public int phase;
    public int power;
    public int score;
    public int scriptPos;
    public int speed;
    public int targetDir;
    public int type;
    public int variant;
    public int velX;
    public int velY;
    public int vx;
    public int vy;
    public int waitTimer;
    public int x;
    public int y;

    /**
     * Brings an enemy or a player bullet to life at (x, y), clearing what the slot's last user
     * left; its script starts at step 1.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        active = true;
        animating = false;
        animTick = 0;
        scriptPos = 1;
        waitTimer = 0;
        special = false;
        effectActive = false;
        effectFrame = 0;
    }

    /**
     * Brings an enemy bullet or a pickup to life at (x, y).
     */
    public void activate(int x, int y) {
        this.x = x;
        this.y = y;
        active = true;
        dead = false;
        animTick = 0;
        phase = 0;
        frame = 0;
    }

    /**
     * Ends an enemy's death blast and frees its slot.
     */
    public void animate() {
        active = false;
        animating = false;
        animTick = 0;
    }
}
