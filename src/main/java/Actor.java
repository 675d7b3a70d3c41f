/*
 * Simulates one on-screen actor, and its integer kind picks how it animates, moves and collides:
 * kind 0 is a three-part figure with 3 health, kind 1 a single-frame figure with random moves,
 * kind 2 objects run by behavior, kind 3 an invisible fixed box, and kind 4 a three-part figure
 * whose jump exists only in drawing. Each tick, update advances timers and calls
 * GameCanvas.moveSprite, interact resolves contact with another actor, and draw renders; draw and
 * interact can also change state. Timers are tick differences from stateStart, which setAction
 * resets, and modeStart, which setMode resets. The static frames and altFrames rows are indexed
 * from frameBase, and columns 2 and 3 hold box width and height.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
	public static byte[][] frames;
	public static byte[][] altFrames;
	/**
	 * Waypoints are tile coordinates, reached at pixel x = column*24+12 and y = row*32, so (3,2)
	 * means (84,64).
	 */
	public byte[][] waypoints;

	public int posX, posY;
	public int velX, velY;
	/**
	 * A negative value draws the sprite mirrored, and the value multiplies the horizontal offsets
	 * of attack lines and beams.
	 */
	public int facing;
	/**
	 * Set to posY when state 32 starts, so the beam and its sparks stay at the launch height even
	 * if the actor moves.
	 */
	public int anchorY;
	public int health;
	public int waypointIndex;
	public int kind;
	public int sheetId;
	/**
	 * Set through setMode: 1 blinks the sprite and blocks hurt, 2 hides a kind 1 actor and stops
	 * its moves, 3 marks a collected pickup, and 5 marks a used kind 3 box.
	 */
	public int subState;
	public int behavior;
	public int frameOffset;
	public int animFrame, animPeriod;
	public int frameBase;
	public int modeStart;
	public int fallStartY;
	public int stateStart;
	public int state;
	/**
	 * Ticks spent in state 16 before the release; more than 10 selects the long, fast beam.
	 */
	public int attackTime;
	public Actor target;

	/**
	 * Per-tick vertical moves of a kind 0 hop, applied to posY by update; they add up to -44, so
	 * the hop goes 44 px up.
	 */
	private int[] hopOffsets = {0, -16, -16, -12};
	/**
	 * Per-step offsets of a kind 4 jump that add up to 0, so the figure lands where it started;
	 * they only shift the drawing, never posY.
	 */
	private int[] jumpOffsets = {0, -12, -12, -12, -4, 4, 12, 12, 12, 0};

	public Actor() {
	}

	/**
	 * Only kind 0 starts with 3 health; every other kind starts with 1, so a single hurt takes it
	 * to 0.
	 */
	public Actor(int kind, int sheetId, int frameBase, int animPeriod) {
		posX = posY = facing = velX = velY = 0;
		this.kind = kind;
		this.sheetId = sheetId;
		this.frameBase = frameBase;
		this.animPeriod = animPeriod;
		animFrame = waypointIndex = 0;
		target = null;
		subState = state = 0;
		switch (kind) {
			case 0:
				health = 3;
				break;
			default:
				health = 1;
		}
	}

	/**
	 * Records when the mode changed, so timers measured from modeStart restart here.
	 */
	public void setMode(int mode) {
		subState = mode;
		modeStart = GameCanvas.instance.tick;
	}

	/**
	 * Changes state and restarts stateStart for kinds 0, 1 and 4; other kinds ignore the call.
	 * Kind 0 ignores a repeat of its current state, while kinds 1 and 4 always restart the timer.
	 */
	public void setAction(int newAction, boolean force) {
		switch (kind) {
			case 0:
				if (state != newAction) {
					// Without force, kind 0 cannot leave states 6, 7 or 32, and cannot go from 3
					// back to 0.
					if (force || state != 6 && state != 7 && state != 32 && (state != 3 || newAction != 0)) {
						// Releasing state 16 into 0 turns into the attack state 32 and records how
						// long the charge lasted, for example 14 ticks, which gives the long beam.
						if (state == 16 && newAction == 0) {
							MainMIDlet.playSound(1);
							state = 32;
							anchorY = posY;
							attackTime = GameCanvas.instance.tick - stateStart;
						} else {
							state = newAction;
						}
						switch (state) {
							case 1:
								MainMIDlet.playSound(0);
								target = null;
								break;
							case 6:
							case 7:
								velX = 0;
						}
						if (state == 1) {
							target = null;
						}
						// Reset only when kind 0 really changes state, so a refused request leaves
						// its timers running.
						stateStart = GameCanvas.instance.tick;
					}
				}
				break;
			case 1:
				state = newAction;
				switch (state) {
					case 6:
					case 7:
						velX = 0;
				}
				stateStart = GameCanvas.instance.tick;
				break;
			case 4:
				state = newAction;
				if (state == 1) {
					MainMIDlet.playSound(0);
				}
				stateStart = GameCanvas.instance.tick;
		}
	}

	/**
	 * Draws the actor at its world position plus the offset; anchor is passed to the tile drawer
	 * only for single-frame kinds, the three-part figures always use
	 * Graphics.BOTTOM | Graphics.HCENTER.
	 */
	public void draw(int offsetX, int offsetY, int anchor) {
		int screenX = this.posX + offsetX;
		int screenY = this.posY + offsetY;
		int stateTime = GameCanvas.instance.tick - this.stateStart;
		int modeTime = GameCanvas.instance.tick - this.modeStart;
		// Advances one frame every 2 ticks, for example tick 7 with period 2 gives 3 % 2 = 1;
		// animPeriod must not be 0.
		this.animFrame = GameCanvas.instance.tick / 2 % this.animPeriod;
		boolean flipped = this.facing < 0;
		int torsoY = 0;
		int headY = 0;
		int headX = 0;
		int torsoX = 0;
		int legsFrame = 0;
		int torsoFrame = 0;
		int baseY = 0;
		int hopTotal = 0;
		int headFrame = 0;
		// Index into the per-step offset arrays, 0 on the first tick after the state began; for
		// kind 0 it stays within 0 to 3 because update leaves state 1 once stateTime reaches 4.
		int step = GameCanvas.instance.tick - this.stateStart - 1;
		switch (this.kind) {
			case 0: {
				// the sprite is stacked from three parts: legs, torso and head
				torsoY = screenY - Actor.frames[this.frameBase + this.animFrame][3] + 2;
				// The head sits on the torso using the torso frame height, and each +2 overlaps
				// the parts by two pixels.
				headY = torsoY - Actor.frames[this.frameBase + 2 + this.animFrame][3] + 2;
				// Head and torso are shifted a few pixels from the legs, mirrored with facing:
				// unflipped, the head is at x-3 and the torso at x-1.
				headX = screenX + (flipped ? 3 : -3);
				torsoX = headX + (flipped ? -2 : 2);
				headFrame = this.frameBase + 4;
				torsoFrame = this.animFrame;
				legsFrame = this.animFrame;
				// While subState is 1, ticks whose low three bits are 5 to 7 draw nothing, so the
				// figure blinks 3 ticks in every 8.
				if (this.subState == 1 && (GameCanvas.instance.tick & 7) > 4) {
					break;
				}
				switch (this.state) {
					// Draws an extra tile in front of the head, then falls through to use the
					// standing leg and torso frames.
					case 3: {
						headFrame = this.frameBase + 4 + 1;
						GameCanvas.drawTile(this.sheetId, headX + (flipped ? -12 : 12), headY + 2, Actor.frames, this.frameBase + 6, Graphics.BOTTOM | Graphics.HCENTER, flipped);
					}
					case 0:
					case 4: {
						torsoFrame = 0;
						legsFrame = 0;
						break;
					}
					// At step 0 the torso drops 4 px and the head 8 px to crouch. The shadow stays
					// on the ground by undoing the hop so far: at step 2 the total is -32, so it
					// is drawn 32 px below posY.
					case 1: {
						int[] torsoShift = new int[]{4, 0, 0, 0};
						int[] headShift = new int[]{8, 0, 0, 0};
						int[] headFrameShift = new int[]{1, 1, 0, 0};
						headY += headShift[step];
						torsoY += torsoShift[step];
						headFrame += headFrameShift[step];
						hopTotal = 0;
						for (int i = 0; i <= step; ++i) {
							hopTotal += this.hopOffsets[i];
						}
						GameCanvas.instance.drawShadow(this.posX, this.posY - hopTotal);
						break;
					}
					// Hurt and dying states draw one whole-body tile and return early, with no
					// shadow or stacked parts.
					case 6: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.frames, this.frameBase + 8, Graphics.BOTTOM | Graphics.HCENTER, flipped);
						GameCanvas.graphics.setColor(0);
						GameCanvas.graphics.drawLine(screenX + this.facing * 13, screenY - 13, screenX + this.facing * 20, screenY - 10);
						return;
					}
					case 7: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.frames, this.frameBase + 9, Graphics.BOTTOM | Graphics.HCENTER, flipped);
						GameCanvas.graphics.setColor(0);
						GameCanvas.graphics.drawLine(screenX + this.facing * 19, screenY - 2, screenX + this.facing * 27, screenY - 2);
						return;
					}
					case 16: {
						headFrame = this.frameBase + 4 + 1;
						legsFrame = 0;
						GameCanvas.graphics.setColor(0x5cbcfc);
						// The two markers bob 2 px, moving between their two heights every 8 ticks
						// of a 16-tick cycle.
						if ((GameCanvas.instance.tick & 15) > 8) {
							Actor.drawMarkerAt(torsoX + (flipped ? -5 : 5), torsoY - 12, 0);
							Actor.drawMarkerAt(torsoX + (flipped ? -10 : 10), torsoY - 10, 0);
							break;
						}
						Actor.drawMarkerAt(torsoX + (flipped ? -5 : 5), torsoY - 10, 0);
						Actor.drawMarkerAt(torsoX + (flipped ? -10 : 10), torsoY - 8, 0);
						break;
					}
					case 32: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.frames, this.frameBase + 7, Graphics.BOTTOM | Graphics.HCENTER, flipped);
						GameCanvas.graphics.setColor(0xffff00);
						GameCanvas.graphics.drawLine(torsoX + (flipped ? -15 : 15), torsoY - 15, torsoX + (flipped ? -25 : 25), torsoY - 18);
						GameCanvas.graphics.drawLine(torsoX + (flipped ? -18 : 18), torsoY - 14, torsoX + (flipped ? -25 : 25), torsoY - 16);
						GameCanvas.graphics.drawLine(torsoX + (flipped ? -15 : 15), torsoY - 11, torsoX + (flipped ? -25 : 25), torsoY - 14);
						int sparkY = this.anchorY + offsetY;
						int sparkX = torsoX + (flipped ? -1 : 1) * this.getBoxSize(2) / 2;
						// Sparks move out linearly from the front edge: with attackTime 12 and
						// stateTime 3, the first spark is 57*3/5 = 34 px ahead, and with a short
						// charge it is 15*3/5 = 9 px.
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 57 : 15) * stateTime / 5, sparkY - 16, 1);
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 62 : 20) * stateTime / 5, sparkY - 12, 1);
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 62 : 20) * stateTime / 5, sparkY - 24, 1);
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 57 : 15) * stateTime / 5, sparkY - 8, 0);
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 64 : 22) * stateTime / 5, sparkY - 18, 0);
						Actor.drawMarkerAt(sparkX + (flipped ? -1 : 1) * (this.attackTime > 10 ? 55 : 13) * stateTime / 5, sparkY - 20, 0);
						return;
					}
				}
				// No ground shadow while hopping, since state 1 draws its own, or while velY is
				// positive during a fall.
				if (this.state != 1 && this.velY <= 0) {
					GameCanvas.instance.drawShadow(this.posX, this.posY);
				}
				GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.frames, this.frameBase + 0 + legsFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				GameCanvas.drawTile(this.sheetId, torsoX, torsoY, Actor.frames, this.frameBase + 2 + torsoFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				GameCanvas.drawTile(this.sheetId, headX, headY, Actor.frames, headFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				break;
			}
			case 1: {
				// A dead kind 1 actor with subState 2 is not drawn.
				if (this.subState == 2) break;
				switch (this.state) {
					case 6: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + 3, anchor, flipped);
						break;
					}
					default: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + this.animFrame, anchor, flipped);
						break;
					}
					case 7: {
						// blinks while dying
						if ((stateTime >> 2 & 1) > 0) break;
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + 3, anchor, flipped);
						break;
					}
					case 32: {
						GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + 2, anchor, flipped);
					}
				}
				break;
			}
			case 2: {
				// Each behavior draws at most one item and then leaves this labelled block.
				drawItem: {
					switch (this.behavior) {
						case 2: {
							switch (this.subState) {
								case 0: {
									GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase, Graphics.BOTTOM | Graphics.HCENTER, false);
									break drawItem;
								}
								// After collection the item shows for 10 ticks, with the piece
								// picked by frameOffset rising 2 px per tick, and then disappears.
								case 3: {
									if (modeTime >= 10) break drawItem;
									GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + 1, Graphics.BOTTOM | Graphics.HCENTER, false);
									GameCanvas.drawTile(this.sheetId, screenX, screenY - (modeTime << 1), Actor.altFrames, this.frameBase + 1 + this.frameOffset, Graphics.BOTTOM | Graphics.HCENTER, false);
									break drawItem;
								}
							}
							break drawItem;
						}
						case 3: {
							switch (this.subState) {
								case 0: {
									GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + this.animFrame, Graphics.BOTTOM | Graphics.HCENTER, false);
									break drawItem;
								}
								case 3: {
									if (modeTime >= 10) break drawItem;
									GameCanvas.drawTile(this.sheetId, screenX, screenY - (modeTime << 1), Actor.altFrames, this.frameBase + 2 + this.animFrame, Graphics.BOTTOM | Graphics.HCENTER, false);
									break drawItem;
								}
							}
							break drawItem;
						}
						case 1: 
						case 6: {
							// These behaviors draw a background tile from the current world's tile
							// base, anchored at its top 12 px above the position.
							GameCanvas.drawTile(this.sheetId, screenX, screenY - 12, GameCanvas.bgTiles, GameCanvas.worldTileBase[GameCanvas.instance.worldIndex] + this.frameBase, Graphics.TOP | Graphics.HCENTER, false);
							break drawItem;
						}
						case 5: {
							// Within each 32-tick cycle the tile shows on ticks 0 to 6, only on
							// odd ticks from 7 to 14, and not at all from 15 to 31.
							if ((GameCanvas.instance.tick & 31) >= 15 || (GameCanvas.instance.tick & 31) >= 7 && (GameCanvas.instance.tick & 1) <= 0)
								break drawItem;
							GameCanvas.drawTile(this.sheetId, screenX, screenY - 12, GameCanvas.bgTiles, GameCanvas.worldTileBase[GameCanvas.instance.worldIndex] + this.frameBase, Graphics.TOP | Graphics.HCENTER, false);
							break drawItem;
						}
						case 4: {
							// subState 0 always draws. subState 4 draws for modeTime 0 to 6, on
							// odd ticks from 7 to 14, and then stays hidden until update resets
							// the mode after 124 ticks. Any other subState draws nothing.
							if (this.subState != 0 && (this.subState != 4 || (modeTime & 31) >= 15) || this.subState != 0 && modeTime >= 7 && (modeTime >= 15 || (modeTime & 1) <= 0))
								break drawItem;
							GameCanvas.drawTile(this.sheetId, screenX, screenY - 12, GameCanvas.bgTiles, GameCanvas.worldTileBase[GameCanvas.instance.worldIndex] + this.frameBase, Graphics.TOP | Graphics.HCENTER, false);
						}
					}
				}
				break;
			}
			case 3: {
				break;
			}
			case 4: {
				// The jump moves only the drawn base line, so collisions keep using posY.
				baseY = screenY;
				if (this.state == 1) {
					for (int i = 0; i <= step; ++i) {
						baseY += this.jumpOffsets[i];
					}
				}
				torsoY = baseY - Actor.frames[this.frameBase + this.animFrame][3] + 2;
				headY = torsoY - Actor.frames[this.frameBase + 2 + this.animFrame][3] + 2;
				headX = screenX + (flipped ? 3 : -3);
				torsoX = headX + (flipped ? -2 : 2);
				headFrame = this.frameBase + 4;
				torsoFrame = this.animFrame;
				legsFrame = this.animFrame;
				switch (this.state) {
					case 1: {
						int[] torsoShift = new int[]{4, 0, 0, 0, 0, 0, 0, 0, 0, 4};
						int[] headShift = new int[]{8, 0, 0, 0, 0, 0, 0, 0, 0, 8};
						int[] headFrameShift = new int[]{1, 1, 0, 0, 0, 0, 0, 0, 1, 1};
						headY += headShift[step];
						torsoY += torsoShift[step];
						headFrame += headFrameShift[step];
						hopTotal = 0;
						for (int i = 0; i <= step; ++i) {
							hopTotal += this.jumpOffsets[i];
						}
						break;
					}
					case 0: {
						torsoFrame = 0;
						legsFrame = 0;
					}
				}
				GameCanvas.drawTile(this.sheetId, screenX, baseY, Actor.frames, this.frameBase + 0 + legsFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				GameCanvas.drawTile(this.sheetId, torsoX, torsoY, Actor.frames, this.frameBase + 2 + torsoFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				GameCanvas.drawTile(this.sheetId, headX, headY, Actor.frames, headFrame, Graphics.BOTTOM | Graphics.HCENTER, flipped);
				// The jump ends from drawing: after the last step the figure is forced back to
				// state 0.
				if (this.state == 1 && step == this.jumpOffsets.length - 1) {
					this.setAction(0, true);
				}
				break;
			}
			// Kinds 1 to 3 never reach this, and kind 3 draws nothing at all.
			default: {
				GameCanvas.drawTile(this.sheetId, screenX, screenY, Actor.altFrames, this.frameBase + this.animFrame, anchor, flipped);
			}
		}
	}

	public void update() {
		int stateTime = GameCanvas.instance.tick - this.stateStart;
		int modeTime = GameCanvas.instance.tick - this.modeStart;
		// Blinking protection ends 50 ticks after it began, unless key bit 128 is held, which
		// extends it.
		if (this.subState == 1 && GameCanvas.instance.tick - this.modeStart > 50 && (GameCanvas.instance.keys & 128) == 0) {
			this.subState = 0;
		}
		switch (this.kind) {
			case 0: {
				switch (this.state) {
					case 1: {
						// The hop lasts 4 ticks. Setting state directly keeps stateStart, and
						// setAction would reset it.
						if (stateTime >= this.hopOffsets.length) {
							this.state = 0;
							break;
						}
						this.posY += this.hopOffsets[stateTime];
						break;
					}
					case 0: {
						// After 30 ticks idle on the ground the figure switches to state 3 for 10
						// ticks, then back to 0.
						if (stateTime < 30 || this.velY != 0) break;
						this.setAction(3, true);
						break;
					}
					case 3: {
						if (stateTime < 10) break;
						this.setAction(0, true);
						break;
					}
					// Five ticks after a hit: negative health starts dying, otherwise the figure
					// gets blinking protection and returns to idle. From 3 health, the fourth
					// unblocked hit leaves -1.
					case 6: {
						if (stateTime < 5) break;
						if (this.health < 0) {
							this.setAction(7, true);
							break;
						}
						this.setMode(1);
						this.setAction(0, true);
						break;
					}
					// After 10 dying ticks one life is taken and the figure respawns at the canvas
					// spawn point with full health.
					case 7: {
						if (stateTime < 10) break;
						GameCanvas.instance.lives--;
						this.health = 3;
						this.posX = GameCanvas.instance.spawnX;
						this.posY = GameCanvas.instance.spawnY;
						this.setAction(0, true);
						break;
					}
					case 32: {
						if (stateTime < 5) break;
						this.setAction(0, true);
					}
				}
				break;
			}
			case 1: {
				switch (this.state) {
					case 6: {
						if (stateTime < 5) break;
						if (this.health < 0) {
							this.setAction(7, true);
							break;
						}
						this.setAction(0, true);
						break;
					}
					case 7: {
						if (stateTime < 10) break;
						// Hides the actor and stops its moves for good, because nothing in the
						// shown code resets subState 2.
						this.setMode(2);
					}
				}
				// A new choice is made once more than 10 ticks have passed in the current state.
				// Each choice restarts the timer through setAction, so choices come about every 11
				// ticks.
				if (stateTime <= 10 || this.state == 6 || this.state == 7 || this.subState == 2) break;
				int roll = MainMIDlet.randomUpTo(5);
				switch (this.behavior) {
					case 1: 
					case 2: {
						// A roll of 0 attacks; any other roll walks at speed 4 in a random
						// direction.
						if (roll == 0) {
							this.setAction(32, true);
							break;
						}
						this.facing = MainMIDlet.randomUpTo(2) == 0 ? -1 : 1;
						this.velX = this.facing * 4;
						this.setAction(0, true);
					}
				}
				break;
			}
			case 2: {
				switch (this.behavior) {
					case 6: {
						// waits at the first waypoint until the hero stands on it
						if (GameCanvas.instance.hero.target != this && this.waypointIndex == 0 && this.waypoints[this.waypointIndex][0] * 24 + 12 == this.posX && this.waypoints[this.waypointIndex][1] * 32 == this.posY) {
							this.velX = 0;
							this.velY = 0;
							break;
						}
					}
					case 1: {
						// On reaching the current waypoint it moves to the next one, wrapping to 0
						// after the last, and stands still for that tick.
						if (this.waypoints[this.waypointIndex][0] * 24 + 12 == this.posX && this.waypoints[this.waypointIndex][1] * 32 == this.posY) {
							++this.waypointIndex;
							this.waypointIndex %= this.waypoints.length;
							this.velX = 0;
							this.velY = 0;
							break;
						}
						// Otherwise it heads toward the waypoint at 2 px per tick on each axis,
						// moving diagonally until one axis lines up.
						this.velX = MainMIDlet.sign(this.waypoints[this.waypointIndex][0] * 24 + 12 - this.posX) * 2;
						this.velY = MainMIDlet.sign(this.waypoints[this.waypointIndex][1] * 32 - this.posY) * 2;
						break;
					}
					case 5: {
						// Lets go of the hero's target link only in the second half of each
						// 32-tick cycle, the same half in which draw hides this tile.
						if (GameCanvas.instance.hero.target != this || (GameCanvas.instance.tick & 31) <= 15) break;
						GameCanvas.instance.hero.target = null;
						break;
					}
					case 4: {
						if (this.subState != 4) break;
						// After collection, the hero's link is dropped 15 ticks in and the item
						// returns to mode 0 after 124 ticks.
						if (GameCanvas.instance.hero.target == this && modeTime > 15) {
							GameCanvas.instance.hero.target = null;
						}
						if (modeTime <= 124) break;
						this.setMode(0);
						break;
					}
				}
				break;
			}
		}
		// Moves the actor after the state logic has set its velocity; then drops the target once
		// it is more than 12 px away horizontally.
		GameCanvas.instance.moveSprite(this);
		if (this.target != null && (this.posX < this.target.posX - 12 || this.posX > this.target.posX + 12)) {
			this.target = null;
		}
	}

	public void beginFall() {
		// A fall cannot start during a hop.
		if (this.state == 1) {
			return;
		}
		// The start height is recorded only on the first call of a fall, so repeated calls keep
		// the height where it began.
		if (this.velY != 4) {
			this.fallStartY = this.posY;
		}
		this.velY = 4;
	}

	public void endFall() {
		// Landing after falling 112 px or more hurts: falling from y 100 to 220 is 120 px.
		if (this.velY == 4 && this.posY - this.fallStartY >= 112) {
			this.hurt();
			MainMIDlet.vibrate(10, 200L);
		}
		this.velY = 0;
	}

	/**
	 * Ignored while blinking protection is on; otherwise it takes one health and forces state 6,
	 * which update resolves 5 ticks later.
	 */
	public void hurt() {
		if (this.subState != 1) {
			--this.health;
			this.setAction(6, true);
		}
	}

	/**
	 * Sizes 0 to 2 are drawn in one colour, 3 to 5 in white as sizes 0 to 2. Cases fall through
	 * so larger sparkles draw over the smaller shapes.
	 */
	public static void drawSparkle(int x, int y, int size) {
		if (size < 3) {
			GameCanvas.graphics.setColor(0xffffcc);
		} else {
			GameCanvas.graphics.setColor(0xffffff);
			size -= 3;
		}
		switch (size) {
			case 2: {
				GameCanvas.graphics.fillRect(x - 5, y - 1, 11, 3);
				GameCanvas.graphics.fillRect(x - 3, y - 2, 7, 5);
				GameCanvas.graphics.fillRect(x - 1, y - 7, 3, 15);
			}
			case 1: {
				// Reached with size 2 from above or with size 1: size 2 fills a 5x9 block, size 1
				// a 3x3 block.
				int halfWidth = size != 1 ? 2 : 1;
				int halfHeight = size != 1 ? 4 : 1;
				GameCanvas.graphics.fillRect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
			}
			case 0: {
				// Arm lengths: size 0 is 1 each way, size 1 is 3 across, 3 up and 4 down, and size
				// 2 is 8 across, 11 up and 12 down.
				int armX = size != 0 ? (size != 1 ? 8 : 3) : 1;
				int armUp = size != 0 ? (size != 1 ? 11 : 3) : 1;
				int armDown = size != 0 ? armUp + 1 : armUp;
				GameCanvas.graphics.drawLine(x - armX, y, x + armX, y);
				GameCanvas.graphics.drawLine(x, y - armUp, x, y + armDown);
			}
		}
	}

	/**
	 * Sizes 3 and above use the white and gold colours with size reduced by 3; lower sizes use the
	 * orange and yellow set.
	 */
	public static void drawMarkerAt(int x, int y, int size) {
		if (size >= 3) {
			Actor.drawMarker(x, y, size - 3, 0xffffff, 0xfed996, 0xd98c00);
		} else {
			Actor.drawMarker(x, y, size, 0xfca85c, 0xfca85c, 0xffff00);
		}
	}

	/**
	 * Draws a cross with arms of size+2 in the outer colour, then the middle and core colours on
	 * top, so inner colours cover outer ones; size 2 also fills a plus shape.
	 */
	public static void drawMarker(int x, int y, int size, int outerColor, int middleColor, int coreColor) {
		GameCanvas.graphics.setColor(outerColor);
		GameCanvas.graphics.drawLine(x - (size + 2), y, x + (size + 2), y);
		GameCanvas.graphics.drawLine(x, y - (size + 2), x, y + (size + 2));
		if (size == 2) {
			GameCanvas.graphics.fillRect(x - 2, y - 1, 5, 3);
			GameCanvas.graphics.fillRect(x - 1, y - 2, 3, 5);
		}
		if (size > 0) {
			GameCanvas.graphics.setColor(middleColor);
			GameCanvas.graphics.drawLine(x - 2, y, x + 2, y);
			GameCanvas.graphics.drawLine(x, y - 2, x, y + 2);
			GameCanvas.graphics.fillRect(x - 1, y - 1, 3, 3);
		}
		GameCanvas.graphics.setColor(coreColor);
		GameCanvas.graphics.drawLine(x - 1, y, x + 1, y);
		GameCanvas.graphics.drawLine(x, y - 1, x, y + 1);
	}

	/**
	 * Boxes overlap when the combined span on each axis is less than the sum of the two sizes.
	 * [0,10] and [8,20] span 20 < 22, so they overlap; [0,10] and [10,20] span 20, not less than
	 * 20, so touching edges do not count.
	 */
	public boolean overlaps(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2) {
		int minX = Math.min(left1, left2);
		int maxX = Math.max(right1, right2);
		int minY = Math.min(top1, top2);
		int maxY = Math.max(bottom1, bottom2);
		int width1 = Math.abs(left1 - right1);
		int width2 = Math.abs(left2 - right2);
		int height1 = Math.abs(top1 - bottom1);
		int height2 = Math.abs(top2 - bottom2);
		if (maxX - minX < width1 + width2 && maxY - minY < height1 + height2) {
			return true;
		}
		return false;
	}

	public void interact(Actor actor) {
		// Both boxes are centred horizontally on posX and rest with their bottom on posY.
		int ownWidth = this.getBoxSize(2);
		int otherWidth = actor.getBoxSize(2);
		int ownHeight = this.getBoxSize(3);
		int otherHeight = actor.getBoxSize(3);
		int otherLeft = actor.posX - otherWidth / 2;
		int otherRight = otherLeft + otherWidth;
		int otherBottom = actor.posY;
		int otherTop = otherBottom - otherHeight;
		int ownLeft = this.posX - ownWidth / 2;
		int ownRight = ownLeft + ownWidth;
		int ownBottom = this.posY;
		int ownTop = ownBottom - ownHeight;
		switch (actor.kind) {
			case 1: {
				// The beam can only hit a kind 1 actor that is ahead of this one, that has no
				// behavior 3 and that still has non-negative health.
				if (this.state == 32 && (MainMIDlet.sign(otherLeft - ownLeft) == this.facing || ownLeft == otherLeft) && actor.behavior != 3 && actor.health >= 0) {
					int beamStart = this.posX + this.facing * this.getBoxSize(2) / 2;
					// The beam grows at the same rate as the drawn sparks, from the front edge of
					// this box, and is 16 px tall, starting 24 px above anchorY.
					int beamEnd = beamStart + this.facing * (this.attackTime > 10 ? 64 : 22) * (GameCanvas.instance.tick - this.stateStart) / 5;
					int beamTop = this.anchorY - 24;
					if (this.overlaps(Math.min(beamStart, beamEnd), Math.max(beamStart, beamEnd), beamTop, beamTop + 16, otherLeft, otherRight, otherTop, otherBottom)) {
						MainMIDlet.playSound(2);
						actor.hurt();
						// A hit ends the attack early, and break skips the contact damage below.
						if (this.state != 6 && this.state != 7) {
							this.setAction(0, true);
						}
						break;
					}
				}
				// Contact damage is skipped if the boxes do not overlap, if either actor is hurt
				// or dying, if this one is protected, if both stand still at least 32 px apart
				// vertically, if this one is past the first tick of a hop, or if it is falling
				// while above the other.
				if (!this.overlaps(ownLeft, ownRight, ownTop, ownBottom, otherLeft, otherRight, otherTop, otherBottom) || this.state == 6 || this.state == 7 || this.subState == 1 || actor.state == 6 || actor.state == 7 || actor.velY == 0 && this.velY == 0 && Math.abs(this.posY - actor.posY) >= 32 || this.state == 1 && GameCanvas.instance.tick - this.stateStart != 1 || this.velY > 0 && this.posY < actor.posY)
					break;
				this.hurt();
				// An attacking kind 1 actor facing this one deals a second point of damage.
				if (actor.state == 32 && (MainMIDlet.sign(ownLeft - otherLeft) == actor.facing || ownLeft == otherLeft)) {
					this.hurt();
				}
				MainMIDlet.vibrate(10, 200L);
				this.facing = MainMIDlet.sign(actor.posX - this.posX);
				break;
			}
			case 2: {
				// An item already collected (subState 3) cannot be collected again.
				if (!this.overlaps(ownLeft, ownRight, ownTop, ownBottom, otherLeft, otherRight, otherTop, otherBottom) || actor.subState == 3)
					break;
				switch (actor.behavior) {
					case 2: {
						// frameOffset 1 restores one health, up to a cap of 3; any other value
						// adds one life, up to 4.
						if (actor.frameOffset == 1) {
							++this.health;
							if (this.health <= 3) break;
							this.health = 3;
							break;
						}
						++GameCanvas.instance.lives;
						if (GameCanvas.instance.lives <= 4) break;
						GameCanvas.instance.lives = 4;
						break;
					}
					case 3: {
						++GameCanvas.instance.levelScore;
					}
				}
				MainMIDlet.playSound(3);
				// Every pickup plays sound 3 and enters subState 3, which starts the rising
				// animation in draw.
				actor.setMode(3);
				break;
			}
			case 3: {
				// Triggers once, only when the boxes overlap and this actor is not moving
				// vertically; subState 5 blocks any repeat.
				if (!(actor.subState != 5 && this.overlaps(ownLeft, ownRight, ownTop, ownBottom, otherLeft, otherRight, otherTop, otherBottom) && this.velY == 0)) {
					break;
				}
				actor.setMode(5);
				GameCanvas.instance.characterIndex = actor.frameBase;
				GameCanvas.instance.setState(100);
			}
		}
	}

	/**
	 * Index 2 gives width and index 3 height. For kind 0, the rows used for attacking and for the
	 * body match the tiles drawn in states 32 and 6; kind 3 is always 24 by 32.
	 */
	public int getBoxSize(int index) {
		switch (this.kind) {
			case 0: {
				switch (this.state) {
					case 32: {
						return Actor.frames[this.frameBase + 7][index];
					}
				}
				return Actor.frames[this.frameBase + 8][index];
			}
			case 3: {
				return index == 2 ? 24 : 32;
			}
		}
		switch (this.state) {
			case 32: {
				return Actor.altFrames[this.frameBase + 2][index];
			}
		}
		return Actor.altFrames[this.frameBase][index];
	}
}
