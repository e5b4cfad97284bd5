/*
 * Runs an eight-ball pool game, played solo, on one device or over a network, on top of a native
 * physics and rendering library. update advances the simulation each frame, draw renders it, and
 * setGameState moves a turn state machine and applies the foul and ball-group rules when a shot
 * ends. onTouch turns touches into aiming, cue-ball placement, camera orbit or zoom and shot
 * power. startFire arms a shot that update releases once its power countdown reaches zero. In
 * network play, handleMessage applies incoming messages by numeric type, while update and
 * setGameState send out state, aim and table snapshots; view changes from game logic are posted to
 * the UI thread as task objects.
 */
package com.valnezo.pool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.a.Message;
import com.valnezo.a.NetworkListener;
import com.valnezo.a.NetworkSession;
import com.valnezo.b.Geometry;
import com.valnezo.util.Logger;
import com.valnezo.billiards.billaboom.R;
import com.valnezo.phys.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * Also serves as the cancel listener that tears down the session, the touch listener for the power
 * strip and main view, and the listener that receives network messages.
 */
public class GameScene extends Scene implements
		DialogInterface.OnCancelListener,
		View.OnTouchListener, NetworkListener {
	
	protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. You may not extract any information, disassemble, decompile or otherwise attempt to derive the source code of this software. If you read this you have committed a crime of decompilation the application";	
	
	/**
	 * Selects the power control: 1 uses firePowerLayout, where dragging only sets power; any other
	 * value uses firePowerLayoutSecond, where lifting the finger fires. update posts countdown
	 * progress only when this is 2.
	 */
	public int fireLayoutMode = 2;
	String tableSceneName;
	/**
	 * Gates the whole rule and turn block in update. It is set true when play starts (modes 0 and
	 * 1 on the first frame, network play via messages 3 and 4) and cleared by showFoulMessage,
	 * which halts turn processing until it is set again.
	 */
	boolean seenByOpponent;
	boolean isTableEditMode;
	/**
	 * Grows while cameraSpinRate is nonzero in the top view, so the aim rotates faster the longer
	 * the spin lasts; update resets it to 0 once the spin stops.
	 */
	float spinTime;
	boolean isCueBallInHand = false;

	// ball group of each player: 0 none yet, 1 solids, 2 stripes
	int p1Group = 0;
	int p2Group = 0;
	
	// delay before leaving the post-shot info state
	float postShotInfoDelay = 0;
	

	/**
	 * Native methods come from the "pool" library loaded in the static block. Balls are addressed
	 * by name: "cueBall" for index 0 and the decimal index ("1" to "15") for the others.
	 */
	private native void updateGame(float deltaTime);
	native void renderShadows();
	
	/**
	 * Each of these fills a 16-entry array indexed by ball number; update treats the boolean
	 * result as "at least one ball matches".
	 */
	private native boolean getCurrentMovingBalls(boolean[] result);	
	private native boolean getCurrentInPocketsBalls(boolean[] result);
	private native boolean getCurrentInGameBalls(boolean[] result);
	
	/**
	 * Cumulative cushion-contact count; update stores it at shot release, and setGameState treats
	 * an unchanged count at shot end as no rail contact.
	 */
	private native int getBandaBouncesCount();
	private native void setBodyPosition(String ball, Vector3f position);
	final native void getBodyPosition(String ball, Vector3f position);
	public native void loadPackedTableData(byte[] data);
	public native byte[] getPackedTableData();
	private native void setBodyLinearVelocity(String ball, Vector3f v);
	private native void setCueBallEnglish(float x, float y);
	native void renderBalls(boolean standalone);
	native void resetCueBall();
	private native float getCollidedBallsMaxVelocityDifference();
	/**
	 * Casts a ray limited by collisionLength and writes two hit points and two normals; it returns
	 * whether a ball, not just a cushion, was hit, as drawAimGuide uses it.
	 */
	private native boolean getRayResult(Vector3f rayBegin, Vector3f rayDirection, Vector3f hit, Vector3f hit2, float collisionLength, Vector3f collisionNormal, Vector3f crossNormal);
	private native void getCollisionPredictedDirections(Vector3f cueBallPosition, Vector3f objectBallPosition, Vector3f shotDirection, Vector3f cueBallDirection, Vector3f objectBallDirection);
	private native void init();

	public native void setEasterEgg(boolean enabled);

	GameState gameState;
	
	
	transient LinearLayout cueLayout;
	transient TextView gameInfoView;
	transient LinearLayout player1Layout;
	transient LinearLayout player2Layout;
	transient TextView player1NameView;
	transient TextView player2NameView;
	transient LinearLayout firePowerLayout;
	transient private View firePowerGradient;
	transient View firePowerCueImage;
	
	/**
	 * HTML fragment shown after each shot, listing pocketed balls and rule messages; it is cleared
	 * at the start of every turn.
	 */
	String foulLog = "";
	/**
	 * Ball-indexed arrays: 0 is the cue ball, 1 to 7 solids, 8 the black, 9 to 15 stripes.
	 * pocketedBallsFlags accumulates over a whole shot, while the other three are refreshed from
	 * native code.
	 */
	boolean[] movingBallsFlags = new boolean[16];
	boolean[] inGameBallsFlags = new boolean[16];
	boolean[] inPocketsBallsFlags = new boolean[16];
	boolean[] pocketedBallsFlags = new boolean[16];
	boolean isPlacingCueBall = false;
	boolean isCueBallBehindLine = false;
	
	/**
	 * Set by the shot evaluation when the shooter pots one of their own balls without a foul. It
	 * is consumed when the next turn starts: mode 1 then skips the player toggle, and mode 2 keeps
	 * the same side.
	 */
	private boolean extraTurnPending = false;
	/**
	 * First object ball seen moving after the cue is released, or 0 while none has moved yet; the
	 * first-contact rule reads it and then resets it.
	 */
	private  int firstContactBall = 0;
	
	
	private SyncState syncState = new SyncState();
	boolean isFirstFrame;

	private int bandaBounceCountAtShot;
	private float touchStartX;
	private float touchStartY;
	private float touchLastY;
	private boolean isAimDragging = false;

	private float pinchFirstX;

	private float pinchFirstY;

	/**
	 * Side whose turn it is, 1 or 2; the group checks in setGameState and the "#" name
	 * substitution in the info texts use it.
	 */
	int myPlayerTurnSide;
	

	public transient AlertDialog readyDialog;
	
	boolean hasSentReady = false;
	boolean isOpponentLeft = false;
	boolean isLocalGame = false;
	

	/**
	 * Set by message 2, which the host sends when a second join request arrives after the game has
	 * started.
	 */
	private boolean opponentReady;
	private boolean isShotInProgress;
	private float tableDataSendTimer = 0;
	private float receivedShotPower;
	private float receivedEnglishY;
	private float receivedEnglishX;

	
	
	boolean isGameStarted = false;
	boolean localReady = false;
	boolean remoteReady = false;
	int remotePlayerId = 0;
	private Vector3f cameraTargetPosition = new Vector3f();
	Vector3f cameraPosition = new Vector3f();
	Quat4f cameraRotation = new Quat4f();
	private float cueAimX = 0;
	private float cueAimY = 0;
	Vector3f cueBallPosition = new Vector3f();
	/**
	 * firePower is the live power and, during a shot, the countdown value; shotPower holds the
	 * power captured by startFire; maxFirePower scales the 0 to 1 slider ratio into power units.
	 */
	float firePower = 70;
	float maxFirePower = 70;
	float shotPower = 70;
	/**
	 * cueDirection is the direction actually drawn and shot; it eases toward cueAimDirection,
	 * which draw and handleMessage set from touch or remote aim.
	 */
	Vector3f cueDirection = new Vector3f(1,0,0);
	Vector3f cueAimDirection = new Vector3f(1,0,0);
	private boolean isFirePowerReleased;
	/**
	 * Aim-guide results filled by drawAimGuide: the ghost cue-ball position, the hit target, and
	 * unit directions and relative speeds of both balls after impact.
	 */
	private Vector3f predictedCueBallPosition = new Vector3f();
	private boolean predictsBallHit = false;
	private Vector3f predictedTargetPosition = new Vector3f();
	private Vector3f predictedCueBallDirection = new Vector3f();
	private Vector3f predictedObjectBallDirection = new Vector3f();
	float predictedCueBallSpeed = 0;
	float predictedObjectBallSpeed = 0;

	private TableSyncData tableSyncData = new TableSyncData();
	
	ArrayList<BallSprite> ballSprites = new ArrayList<>();
	float cameraZoom = 1;
	float cameraOffsetX = 0;
	float cameraOrbitX = -1.3f;
	float cameraOrbitY = -.15f;
	private float pinchSecondX;
	private float pinchSecondY;
	Vector3f cameraGoalPosition = new Vector3f();
	Quat4f cameraGoalRotation = new Quat4f();
	private Vector3f cameraFollowOffset = new Vector3f();
	float cameraDistance = 200;
	/**
	 * Balls flagged here are pinned to ballSyncPositions before and after each physics step while
	 * cue-ball placement is active, so the simulation cannot move them.
	 */
	boolean[] ballSyncFlags = new boolean[16];
	private boolean touchResetPending;
	/**
	 * Scratch vector: doAiming receives the camera ray direction in it, then scales it to reach
	 * the table plane.
	 */
	Vector3f cueBallAimPoint = new Vector3f();
	Vector3f tableUpVector = new Vector3f(0,1,0);
	/**
	 * Point on the table, at height 27, that touches aim at; the cue in the top view points from
	 * it through the cue ball.
	 */
	Vector3f cueBallTarget = new Vector3f();
	
	
	/**
	 * Slider position from 0 to 1, set by the power strip; firePower is restored to firePowerRatio
	 * * maxFirePower after every shot.
	 */
	float firePowerRatio = 1f;
	
	/**
	 * Orbit-camera angles in units that update multiplies by 0.003 to get radians. Pitch is
	 * clamped each frame to [-422, -34], so the initial 204 becomes -34, about -0.10 rad, on the
	 * first update.
	 */
	float cameraYawAngle = 525;
	float cameraPitchAngle = 204;
	private MotionEvent lastDownEvent;
	/**
	 * Grows by dt each frame and scrolls the texture of the aim-guide line.
	 */
	float railAnimationOffset = 0;
	boolean isCueFlipped = false;
	protected boolean isCameraAnimating;
	/**
	 * When this drops from above zero to zero or below in update, a PendingUiTask is posted once.
	 */
	float pendingUiDelay;
	private Vector3f cueBallLastPosition = new Vector3f();
	/**
	 * Ball chosen by tapping in placement mode, or -1 for none.
	 */
	int selectedBallIndex = -1;
	private Vector3f touchOffset = new Vector3f();
	Vector3f[] ballSyncPositions = new Vector3f[16];
	/**
	 * Last received aim direction from message 7; message 8 scales it into the cue-ball velocity.
	 */
	private Vector3f cueBallImpulse = new Vector3f(0, 0, 1);
	/**
	 * Accumulates frame time; the menu draw uses it to pulse sprite transparency.
	 */
	public float cameraAngle;
	protected boolean isCameraFrozen;
	protected float cameraYawVelocity;
	protected float cameraPitchVelocity;

	float gameTime;
	int player1ShotCount;
	int player2ShotCount;
	boolean isFirstShotOfGame;

	static {
		// Must load before any native method is called, including setEasterEgg in the constructor.
		System.loadLibrary("pool");
	}

	/**
	 * In menu mode only the renderer is stored; the network session, sync data and sync positions
	 * stay unset and are used only outside menu mode.
	 */
	public GameScene(Activity activity, GameRenderer renderer) {
		super(activity);
		
		gameRenderer = renderer;
		if (!gameRenderer.isMenuMode) {
			networkSession = NetworkSession.getInstance();
			networkSession.setListener(this);
			networkSession.active = false;
			isFirstFrame = true;
			isCueBallInHand = false;
			// nextInt(100) returns 0 to 99, so the flag is enabled with a 1 in 100 chance per
			// scene.
			setEasterEgg(new Random().nextInt(100) == 3);
			tableSyncData.englishX = 0;
			tableSyncData.englishY = 0;
			tableSyncData.aimDirection = new Vector3f(0,0,.1f);
			tableSyncData.power = 0;
			gameTime = 0;
			player1ShotCount = 0;
			player2ShotCount = 0;
			isFirstShotOfGame = true;
			for (int i = 0; i < 16; i++) ballSyncPositions[i] = new Vector3f(0,0,0);
		}
	}

	/**
	 * Euclidean distance over all three axes.
	 */
	private static float distanceBetween(Vector3f a, Vector3f b) {
		return (float) Math.sqrt((a.x - b.x) * (a.x - b.x)
				+ (a.y - b.y) * (a.y - b.y)
				+ (a.z - b.z) * (a.z - b.z));
	}
	
	// intersection of the line through a and b with a circle of the given radius around center (x/z plane);
	// sign selects one of the two solutions
	private static Vector3f lineCircleIntersection(final Vector3f center, final float radius, final Vector3f a, final Vector3f b, final float sign) {
		// Works in coordinates relative to the circle centre with the standard line-circle
		// formula, where cross is the 2D cross product of the two points. A negative discriminant
		// is clamped to 0, so a miss yields the closest tangent-like point instead of NaN.
		// Example: centre at the origin, radius 6, a=(0,0,-10), b=(0,0,-5): dx=0, dz=5, length=5,
		// cross=0, discriminant=900, so x0=0 and y0=±6, giving (0,0,-6) for sign -1 and (0,0,6)
		// for +1. The result's y is always 0 and y0 maps to z.
		Vector3f start =new Vector3f(a);
		Vector3f end =new Vector3f(b);
		start.sub(center);
		end.sub(center);
		float dx = end.x - start.x;
		float dz = end.z - start.z;
		float length = (float)Math.sqrt(dx*dx + dz*dz);
		float cross = start.x*end.z - start.z*end.x;
		float discriminant = radius*radius*length*length - cross*cross;
		if (discriminant < 0) discriminant = 0;
		float x0 = (float)(cross*dz + Math.signum(dz)*sign*dx*Math.sqrt(discriminant)) / (length*length);
		float y0 = (float)(-cross*dx + Math.abs(dz)*sign*Math.sqrt(discriminant)) / (length*length);
		return new Vector3f(center.x + x0, 0, y0 + center.z);
	}
	
	/**
	 * Only acts while this device may aim. touchOffset keeps the previous target, so callers can
	 * turn the change in cueBallTarget into a drag delta.
	 */
	private void doAiming(View view, MotionEvent e) {
		if (isMyTurnToAim()) {
			touchOffset.set(cueBallTarget);
			camera.getCameraRay(e.getX(),
					view.getMeasuredHeight() - e.getY(),
					-((float) camera.viewportWidth - (float) view.getMeasuredWidth()) / 2,
					-((float) camera.viewportHeight - (float) view.getMeasuredHeight()) / 2,
					camera.viewportWidth,
					camera.viewportHeight, cueBallAimPoint);

			camera.getPosition(cameraPosition);

			// intersect the touch ray with the table plane
			float p = -(cameraPosition.dot(tableUpVector) - 22)
					/ cueBallAimPoint.dot(tableUpVector);

			cueBallTarget.set(cameraPosition);
			cueBallAimPoint.scale(p);
			cueBallTarget.add(cueBallAimPoint);

			// In the flat top view the ray result is replaced by a direct screen mapping: x spans
			// -216 to 216 and z spans -130 to 130, so a touch at the centre gives (0,27,0) and one
			// at the right edge gives x=216.
			if (!(gameRenderer.isOrbitCamera || isTableEditMode)) {
				cueBallTarget.set(
						(((e.getX() / view.getMeasuredWidth()) - 0.5f) * 216) * 2f,
						27,
						(((e.getY() / view
								.getMeasuredHeight()) - 0.5f) * 130) * 2f);
			}
			// Forces the target to ball height regardless of which mapping was used.
			cueBallTarget.y = 27;

			cueBallLastPosition.set(cueBallTarget);
		}
	}

	/**
	 * Static entry point for helper classes that only hold a scene reference.
	 */
	static void changeGameState(GameScene scene, GameState state) {
		scene.setGameState(state);
	}

	private void setGameState(GameState s) {
		// Re-anchors the target one cueDirection length ahead of the cue ball, so the aim does not
		// jump when the state changes.
		cueBallTarget.set(cueBallPosition);
		cueBallTarget.add(cueDirection);
		gameState = s;
		Logger.log("GameState changed: " + s);
		// Mode 2 sends every change as message 6 and derives the turn side from the state: the
		// CLIENTS_* states (not including AWAITING/JOINING) mean side 2.
		if (GameActivity.gameMode == 2) {
			networkSession.sendMessage(new Message((byte) 6, s));

			if (gameState == GameState.CLIENTS_TURN_POST
					|| gameState == GameState.CLIENTS_TURN_POST_INFO
					|| gameState == GameState.CLIENTS_TURN_PRE) {
				myPlayerTurnSide = 2;
			} else {
				myPlayerTurnSide = 1;
			}

		}
		// Start of a turn: clears the per-shot record, respawns a cue ball in hand at (-50,27,0),
		// and in mode 1 alternates sides unless the previous shot earned an extra turn.
		if (gameState == GameState.CLIENTS_TURN_PRE
				|| gameState == GameState.MY_TURN_PRE) {
			Arrays.fill(pocketedBallsFlags, false);
			foulLog = "";

			if (isCueBallInHand) {
				cueBallTarget.set(-50, 27, 0);
				resetCueBall();
			}
			if (GameActivity.gameMode == 1) {
				if (!extraTurnPending) {
					if (myPlayerTurnSide == 1) {
						myPlayerTurnSide = 2;
					} else {
						myPlayerTurnSide = 1;
					}
				}
				extraTurnPending = false;
			}
		}
		// Shot evaluation runs on the device that keeps the rules: MY_TURN_POST_INFO in any mode,
		// and CLIENTS_TURN_POST_INFO only in mode 2.
		if (gameState == GameState.MY_TURN_POST_INFO
				|| (GameActivity.gameMode == 2 && gameState == GameState.CLIENTS_TURN_POST_INFO)) {
			getCurrentInGameBalls(inGameBallsFlags);

			// Counts the shooter's own balls still on the table; it stays 0 while the shooter has
			// no group. Example: side 1 with solids and only balls 3 and 5 left gives 2.
			int currentPlayerOnTableBalls = 0;

			if (myPlayerTurnSide == 1) {
				if (p1Group == 1) {
					for (int i = 1; i < 8; i++) {
						if (inGameBallsFlags[i])
							currentPlayerOnTableBalls++;
					}
				}
				if (p1Group == 2) {
					for (int i = 9; i < 16; i++) {
						if (inGameBallsFlags[i])
							currentPlayerOnTableBalls++;
					}
				}
			}
			if (myPlayerTurnSide == 2) {
				if (p2Group == 1)
					for (int i = 1; i < 8; i++) {
						if (inGameBallsFlags[i])
							currentPlayerOnTableBalls++;
					}
				if (p2Group == 2)
					for (int i = 9; i < 16; i++) {
						if (inGameBallsFlags[i])
							currentPlayerOnTableBalls++;
					}
			}

			// Outside mode 0, potting the black is a loss when the shooter still has group balls
			// or groups are unassigned (p1Group 0), reported for the other side; otherwise it is
			// reported as a win for the shooter.
			if (GameActivity.gameMode != 0) {

				for (int i = 0; i < 16; i++) {
					if (pocketedBallsFlags[i]) {
						if (i == 8) {
							Logger.log("Black in pocket");
							Logger.log("CurrentPlayerOnTableBalls  " + currentPlayerOnTableBalls );
							if (currentPlayerOnTableBalls > 0 || p1Group == 0) {
								foulLog += activity.getString(R.string.gameFoul8);
								showToast(activity.getString(R.string.gameFoul8)); 
								Logger.log(foulLog);
								showFoulMessage(myPlayerTurnSide == 1 ? 2 : 1);
							} else if (currentPlayerOnTableBalls == 0) {
								foulLog += activity.getString(R.string.gameOk8);
								Logger.log(foulLog);
								showFoulMessage(myPlayerTurnSide);
							}
						}
					}
				}

			} else {
				// In mode 0 there is no black-ball rule; the game ends, reported with code 3, once
				// balls 1 to 15 are all off the table.
				boolean areAllBallsPot = true;
				for (int i = 1; i < 16; i++) {
					if (inGameBallsFlags[i]) {
						areAllBallsPot = false;						
					}
				}
				if (areAllBallsPot) {					
					showFoulMessage(3);
				}
			}
			// Rail rule: if the cushion count did not change and nothing was pocketed, the shot is
			// a foul and the cue ball goes in hand.
			if (bandaBounceCountAtShot == getBandaBouncesCount()) {
				boolean hadGoodBalls = false;
				for (int i = 0; i < 16; i++) {
					if (pocketedBallsFlags[i]) {
						hadGoodBalls = true;
					}
				}
				if (!hadGoodBalls) {
					resetCueBallAfterFoul();
					foulLog += activity.getString(R.string.gameFoulRail);
					showToast(activity.getString(R.string.gameFoulRail));
					Logger.log(foulLog);
				}
			}
			

			
			// First-contact rule for modes 1 and 2: the first object ball to move must be in the
			// shooter's group (below 8 for solids, above 8 for stripes), or the black once the
			// shooter's group is cleared. Any contact is legal while groups are unassigned.
			if (GameActivity.gameMode == 1
					|| GameActivity.gameMode == 2) {
				boolean legalFirstContact = false;
				
				// If no object ball moved, legalFirstContact stays false and the shot counts as a
				// first-contact foul.
				if (firstContactBall > 0){
					
					
					if (myPlayerTurnSide == 1 && ((p1Group == 1 && firstContactBall < 8) || (p1Group == 2 && firstContactBall > 8))) {
						Logger.log("Player1 " + p1Group + " " + firstContactBall);
						legalFirstContact = true;
					}
					
					if (myPlayerTurnSide == 2 && ((p2Group == 1 && firstContactBall < 8) || (p2Group == 2 && firstContactBall > 8))) {
						Logger.log("Player2 " + p2Group + " " + firstContactBall);
						legalFirstContact = true;
					}
					
					if (firstContactBall == 8 && currentPlayerOnTableBalls == 0) {
						legalFirstContact = true;
					}
					
					if (p1Group == 0) {
						legalFirstContact = true;
					}
					
				}
				
				if (!legalFirstContact) {
					resetCueBallAfterFoul();
					foulLog += activity.getString(R.string.gameFoulFirst);
					showToast(activity.getString(R.string.gameFoulFirst));
					Logger.log(foulLog);
				}

				firstContactBall = 0;
			}

			// Scratch rule: a pocketed cue ball (index 0) is a foul.
			for (int i = 0; i < 16; i++) {
				if (pocketedBallsFlags[i] && i == 0) {
					resetCueBallAfterFoul();
					foulLog += activity.getString(R.string.gameFoulScratch);
					showToast(activity.getString(R.string.gameFoulScratch));
					Logger.log(foulLog);
				}
			}
			
			// Groups are decided on the first shot after the break that pots balls of only one
			// kind; isFirstShotOfGame is still true while the break is evaluated, because update
			// clears it only after setGameState returns, so the break never assigns groups.
			boolean isFirstShot = p1Group == 0 && (GameActivity.gameMode == 1 || GameActivity.gameMode == 2);
			if (isFirstShotOfGame) isFirstShot = false;

			if (isFirstShot) {
				boolean hasStriped = false;
				boolean hasSolids = false;
				
				for (int i = 0; i < 16; i++) {
					if (pocketedBallsFlags[i]) {
						Logger.log(""+i);
						if (i != 0 && i != 8)
						{
							if (i > 8) {
								hasStriped = true;
							}
							if (i < 8) {
								hasSolids = true;
							}
						}
					}
				}
				// Example: side 2 pots 10 and 12 only, so p2Group becomes 2 (stripes) and p1Group
				// becomes 1 (solids). A mix of both kinds assigns nothing.
				if (hasStriped && !hasSolids) {
					p1Group = myPlayerTurnSide == 1 ? 2 : 1;
					p2Group = myPlayerTurnSide == 2 ? 2 : 1;
					foulLog += " " + activity.getString(R.string.gamePlayerChosenBalls) + " : <b>" + activity.getString(R.string.gameHalfs) + "</b>";
				}
				
				if (hasSolids && !hasStriped) {
					p1Group = myPlayerTurnSide == 1 ? 1 : 2;
					p2Group = myPlayerTurnSide == 2 ? 1 : 2;
					foulLog += " " + activity.getString(R.string.gamePlayerChosenBalls) + " : <b>" + activity.getString(R.string.gameSolids) + "</b>";
				}
				// Refreshes the icons and, on the host, sends the groups even when no assignment
				// happened.
				updateBallIcons();
				
			}
			
			// On the break any pocketed ball earns the extra turn; afterwards only balls of the
			// shooter's own group do.
			boolean hasMadeGoodPocket = false;
			for (int i = 0; i < 16; i++) {
				if (pocketedBallsFlags[i]) {
					
					if (isFirstShotOfGame) hasMadeGoodPocket = true;
					
					if (myPlayerTurnSide == 1) {
						hasMadeGoodPocket |= (p1Group == 1 && i < 8 && i > 0) || (p1Group == 2 && i > 8 && i > 0);
					}
					if (myPlayerTurnSide == 2) {
						hasMadeGoodPocket |= (p2Group == 1 && i < 8 && i > 0) || (p2Group == 2 && i > 8 && i > 0);
					}
					
				}
			}
			// Every foul above goes through resetCueBallAfterFoul, which sets isCueBallInHand, so
			// a shot that both pots a good ball and fouls does not keep the turn.
			if (hasMadeGoodPocket && !isCueBallInHand) {
				extraTurnPending = true;
			}
		}

		activity.runOnUiThread(new StateChangedTask(this));

		// After any state change, mode 2 also sends groups, turn side, shot counts and game time
		// as message 14, which the peer copies in handleMessage.
		if (GameActivity.gameMode == 2) {
			syncState.player1Group = p1Group;
			syncState.player2Group = p2Group;
			syncState.turnSide = myPlayerTurnSide;
			syncState.player1Shots = player1ShotCount;
			syncState.player2Shots = player2ShotCount;
			syncState.gameTime = gameTime;
			networkSession.sendMessage(new Message((byte) 14, syncState));
		}
	}

	/**
	 * Clearing seenByOpponent halts the rule block in update. In mode 2 the player code is relayed
	 * as message 11, and the receiver also calls this method.
	 */
	private void showFoulMessage(int player) {
		seenByOpponent = false;
		String playerName = player == 1 ? GameActivity.name1 : GameActivity.name2;
		if (GameActivity.gameMode == 2) {
			networkSession.sendMessage(new Message((byte) 11, player));
		}
		
		activity.runOnUiThread(new ShowFoulTask(this, player, playerName));
	}

	/**
	 * Sets a TextView directly, so it must run on the UI thread; callers reach it through posted
	 * tasks. In MY_TURN_PRE, placement or editor mode shows the editor help instead of the turn
	 * text.
	 */
	static void updateGameInfoText(GameScene scene) {
		switch (scene.gameState) {
		case MY_TURN_PRE:
			if (!scene.isPlacingCueBall && !MenuMainActivity.editorMode) {
				scene.gameInfoView.setText(Html.fromHtml(scene.getTurnInfoText())
						+ (scene.isCueBallInHand ? " " + scene.activity.getResources()
								.getString(R.string.gameCueBallFromHand) : ""));
				break;
			}
			scene.gameInfoView.setText(scene.activity.getResources().getString(R.string.editorHelp));
			break;
		case MY_TURN_POST:
			scene.gameInfoView.setText(Html.fromHtml(scene.getInMoveInfoText()));
			break;
		case MY_TURN_POST_INFO:
			scene.gameInfoView.setText(Html.fromHtml(scene.getAfterShotInfoText() + scene.foulLog));
			break;
		case CLIENTS_TURN_PRE:
			scene.gameInfoView.setText(Html.fromHtml(scene.getTurnInfoText())
					+ (scene.isCueBallInHand ? " " + scene.activity.getResources()
							.getString(R.string.gameCueBallFromHand) : ""));
			break;
		case CLIENTS_TURN_POST:
			scene.gameInfoView.setText(Html.fromHtml(scene.getInMoveInfoText()));
			break;
		case CLIENTS_TURN_POST_INFO:
			scene.gameInfoView.setText(Html.fromHtml(scene.getAfterShotInfoText() + scene.foulLog));
			break;
		default:
			break;
		}
	}

	/**
	 * States are named from the mode-2 device's point of view, so a mode-3 device aims in
	 * CLIENTS_TURN_PRE and every other mode aims in MY_TURN_PRE.
	 */
	final boolean isMyTurnToAim() {
		return (gameState == GameState.MY_TURN_PRE && GameActivity.gameMode != 3)
				|| (gameState == GameState.CLIENTS_TURN_PRE && GameActivity.gameMode == 3);
	}

	/**
	 * Mode 0 shows a fixed message; other modes replace "#" with the name for the current side.
	 */
	final String getInMoveInfoText() {
		return GameActivity.gameMode == 0 ? activity
				.getResources().getString(R.string.gameInfoInMoveAfterYourShoot)
				: activity.getResources()
						.getString(R.string.gameInfoInMoveAfterSomeonesShoot)
						.replace("#", myPlayerTurnSide == 1 ? GameActivity.name1
								: GameActivity.name2);
	}

	final String getAfterShotInfoText() {
		return GameActivity.gameMode == 0 ? activity
				.getResources().getString(R.string.gameInfoAfterYourShoot)
				: activity.getResources()
						.getString(R.string.gameInfoAfterSomeonesShoot)
						.replace("#", myPlayerTurnSide == 1 ? GameActivity.name1
								: GameActivity.name2);
	}

	final String getTurnInfoText() {
		return GameActivity.gameMode == 0 ? activity
				.getString(R.string.gameYourTurnAimAndShoot) : activity
				.getResources().getString(R.string.gameInfoSomeonesTurn)
				.replace("#", myPlayerTurnSide == 1 ? GameActivity.name1
						: GameActivity.name2);
	}

	/**
	 * Draws through the native renderShadows with alpha blending and with lighting, depth test and
	 * culling off, lifted to the table surface at y=22. Lighting, depth test and culling are
	 * restored afterwards, because the models drawn next expect them.
	 */
	private void drawCueBallShadow(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.shadowTextureId);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPushMatrix();
		gl.glTranslatef(0, 22, 0);

		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		renderShadows();

		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_LIGHTING);

		gl.glPopMatrix();
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Pushes the gradient view down by offset with a top margin while translating its image up by
	 * the same amount, so the gradient stays still on screen and only its top part is hidden.
	 * Example: offset 40 moves the view down 40 px and the image up 40 px.
	 */
	private void setFirePowerOffset(int offset) {
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageViewLayoutParams.topMargin = offset;
		firePowerGradient.setLayoutParams(imageViewLayoutParams);

		((ImageView) firePowerGradient).setScaleType(ImageView.ScaleType.MATRIX);
		Matrix gradientMatrix = new Matrix();
		gradientMatrix.postTranslate(0, -offset);
		((ImageView) firePowerGradient).setImageMatrix(gradientMatrix);
	}

	/**
	 * Static entry point for helper classes that resets the gradient to full height.
	 */
	static void resetFirePowerOffset(GameScene scene) {
		scene.setFirePowerOffset(0);
	}
	
	/**
	 * Starts 6 units ahead of the cue ball and casts three parallel rays offset -5, 0 and +5
	 * sideways, roughly the ball's edges and centre, each limited to 6*firePower. It then computes
	 * the ghost-ball position and the predicted post-impact directions and draws the markers,
	 * arrows and guide line.
	 */
	private void drawAimGuide(GL10 gl) {

		Vector3f dir = new Vector3f(cueDirection);
		dir.normalize();
		dir.scale(6);
		Vector3f perpendicular = new Vector3f(-cueDirection.z, 0,
				cueDirection.x);
		perpendicular.normalize();
		Vector3f cueBallGuide = new Vector3f(cueBallPosition);
		cueBallGuide.add(dir);
		dir.scale(400f);
		int minId = 0;
		float minD = 100000000;
		Vector3f bounce[] = new Vector3f[11];
		Vector3f bounce2[] = new Vector3f[11];
		Vector3f normal[] = new Vector3f[11];
		Vector3f normal2[] = new Vector3f[11];
		int i = 0;
		boolean hasBounce = false;

		// cast rays from the left edge, the centre and the right edge of the cue ball
		for (int sideOffset = -5; sideOffset <= 5; sideOffset += 5) {
			Vector3f side = new Vector3f(perpendicular);
			side.scale(sideOffset);
			Vector3f rayStart = new Vector3f(cueBallGuide);
			rayStart.add(side);
			bounce[i] = new Vector3f();
			bounce2[i] = new Vector3f();
			normal[i] = new Vector3f();
			normal2[i] = new Vector3f();
			boolean rayHitsBall = getRayResult(rayStart, dir, bounce[i], bounce2[i], 6*firePower, normal[i], normal2[i]);
			float d = distanceBetween(rayStart, bounce[i]);

			// A ray replaces the current best only if it is nearer, and once a ball hit is chosen
			// a nearer cushion-only hit cannot replace it. Example: left ray hits a ball at 50 and
			// centre ray hits a cushion at 40, so the ball hit is kept.
			if (d < minD && (!hasBounce || rayHitsBall)) {
				minId = i;
				hasBounce = rayHitsBall;
				minD = d;
			}
			i++;
		}

		

		dir.normalize();		
		dir.scale(5);
		Vector3f aimLinePoint = new Vector3f(cueBallGuide);
		aimLinePoint.add(dir);
		Vector3f ghostBall1;
		Vector3f ghostBall2;
		// The ghost cue ball lies where the aim line crosses a circle of radius 10 around bounce2
		// after a ball hit, or radius 6 around the cushion point otherwise; the nearer of the two
		// crossings is used.
		if (hasBounce) {
			ghostBall1 = lineCircleIntersection(bounce2[minId], 10, cueBallGuide, aimLinePoint, -1);
			ghostBall2 = lineCircleIntersection(bounce2[minId], 10, cueBallGuide, aimLinePoint, 1);
		} else {
			ghostBall1 = lineCircleIntersection(bounce[minId], 6, cueBallGuide, aimLinePoint, -1);
			ghostBall2 = lineCircleIntersection(bounce[minId], 6, cueBallGuide, aimLinePoint, 1);
		}
		predictedCueBallPosition.set(ghostBall1);
		if (distanceBetween(ghostBall1, cueBallGuide) > distanceBetween(ghostBall2, cueBallGuide)) {
			predictedCueBallPosition.set(ghostBall2);
		}
			
		
		
		predictsBallHit = hasBounce;
		predictedTargetPosition = bounce2[minId];
		if (!hasBounce) {
			predictedTargetPosition = bounce[minId];
			
			predictedTargetPosition.set(cueDirection);
			predictedTargetPosition.normalize();
			predictedTargetPosition.scale(5);
			predictedTargetPosition.add(bounce[minId]);
			
		}
		
		dir.normalize();
		
		predictedCueBallPosition.y = 0;
		predictedTargetPosition.y = 0;
		
		// The native call fills the object-ball direction. The cue-ball direction is then replaced
		// by the shot direction minus that vector, the share the cue ball keeps, so a full
		// straight hit with an object vector of length 1 leaves the cue ball a speed of 0.
		getCollisionPredictedDirections(predictedCueBallPosition, predictedTargetPosition, dir, predictedCueBallDirection, predictedObjectBallDirection);		
		predictedCueBallDirection.set(dir);
		predictedCueBallDirection.sub(predictedObjectBallDirection);
		predictedCueBallSpeed = predictedCueBallDirection.length();
		predictedObjectBallSpeed = predictedObjectBallDirection.length();
		
		predictedCueBallDirection.normalize();
		predictedObjectBallDirection.normalize();
		
		predictedCueBallPosition.y = cueBallPosition.y;
		float guideLength = distanceBetween(predictedCueBallPosition, cueBallPosition);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, .2f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				gameRenderer.aimGuideTextureId);
		float guideColor = .2f;
		gl.glColor4f(guideColor, guideColor, guideColor, 1.0f);
		
		
		// first pass fills the depth buffer only, second pass draws the colors
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				gl.glDepthMask(false);
			} else {
				gl.glColorMask(false, false, false, false);
			}
			gl.glPushMatrix();
			gl.glTranslatef(cueBallPosition.x, 23, cueBallPosition.z);
			float scale = 5.2f;
			gl.glScalef(scale, scale, scale);
			SyncState.draw(gl);
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(predictedCueBallPosition.x, 23, predictedCueBallPosition.z);
			gl.glScalef(scale, scale, scale);
			SyncState.draw(gl);
			gl.glPopMatrix();
			
			if (predictsBallHit) {
				gl.glPushMatrix();
				gl.glTranslatef(predictedTargetPosition.x, 23, predictedTargetPosition.z);
				gl.glScalef(scale, scale, scale);
				SyncState.draw(gl);
				gl.glPopMatrix();
				
				
				if (gameRenderer.hasBankGuide) {
					
					gl.glDepthMask(false);
					
					gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.bankArrowTextureId);
					// Arrow length grows with predicted speed: speed 0.5 gives 15 units, drawn
					// with its centre 5+15 = 20 units from the ball along its direction.
					float cueBallArrowLength = 10 + predictedCueBallSpeed*10;
					float objectBallArrowLength = 10 + predictedObjectBallSpeed*10;
					
					
					gl.glPushMatrix();
					gl.glTranslatef(predictedCueBallPosition.x + predictedCueBallDirection.x*(5+cueBallArrowLength), 23.1f, predictedCueBallPosition.z + predictedCueBallDirection.z*(5+cueBallArrowLength));
					// Vector3f.angle is unsigned (0 to π), so the sign is restored from x; a zero
					// vector gives NaN, which is mapped to 0.
					float arrowAngle = predictedCueBallDirection.angle(new Vector3f(0,0,1)); if (Float.isNaN(arrowAngle)) arrowAngle = 0;
					if (predictedCueBallDirection.x < 0) arrowAngle = -arrowAngle;
					gl.glRotatef(arrowAngle*180/3.141592f + 90, 0, 1, 0);
					gl.glScalef(cueBallArrowLength, 5.2f, 5);
					SyncState.draw(gl);
					gl.glPopMatrix();
					
					gl.glPushMatrix();
					gl.glTranslatef(predictedTargetPosition.x + predictedObjectBallDirection.x*(5+objectBallArrowLength), 23.1f, predictedTargetPosition.z + predictedObjectBallDirection.z*(5+objectBallArrowLength));
					arrowAngle = predictedObjectBallDirection.angle(new Vector3f(0,0,1)); if (Float.isNaN(arrowAngle)) arrowAngle = 0;
					if (predictedObjectBallDirection.x < 0) arrowAngle = -arrowAngle;
					gl.glRotatef(arrowAngle*180/3.141592f + 90, 0, 1, 0);
					gl.glScalef(objectBallArrowLength, 5.2f, 5);
					SyncState.draw(gl);
					gl.glPopMatrix();
					gl.glDepthMask(true);
				}
				
			gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.aimGuideTextureId);
			}
			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glDepthMask(true);
			gl.glColorMask(true, true, true, true);
		}

		guideColor = .2f;
		gl.glColor4f(guideColor, guideColor, guideColor, 1.0f);

		// Aligns the guide line with the cue direction and stretches it over guideLength, scaled
		// by half and shifted one scaled unit forward. The texture matrix scrolls by
		// railAnimationOffset and repeats the pattern guideLength/8 times, so the stripes keep
		// their spacing as the line grows.
		float guideAngle = cueDirection.angle(new Vector3f(0, 0, 1));
		if (Float.isNaN(guideAngle))
			guideAngle = 0;
		if (cueDirection.x < 0)
			guideAngle = -guideAngle;
		gl.glPushMatrix();
		gl.glTranslatef(cueBallPosition.x, 22.5f, cueBallPosition.z);

		gl.glRotatef(guideAngle * 180f / 3.141592f, 0, 1, 0);
		gl.glScalef(5f, 1, guideLength / 2);
		gl.glTranslatef(0, 0, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.railTextureId);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();

		gl.glTranslatef(railAnimationOffset, 0, 0);

		gl.glScalef(-guideLength / 8, 1f, 1f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		SyncState.draw(gl);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Restores the default state that the later ball and cue drawing expects.
		gl.glDepthMask(true);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}

	@Override
	public final int draw(GL10 gl) {
		// Menu mode draws the table and the floating ball sprites only, with the camera fixed at
		// (0,120,350), then returns without any game overlays.
		if (gameRenderer.isMenuMode) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			
			super.draw(gl);
			if (gameRenderer.isClassicTable) {
				
				gl.glDisable(GL10.GL_LIGHTING);
				gameRenderer.drawTable(gl); 
				gl.glDisable(GL10.GL_LIGHTING);
				renderModel("blat.3ds");
				if (gameRenderer.hasShadows)
					drawCueBallShadow(gl);
				gl.glDisable(GL10.GL_LIGHTING);
				renderModel("boki.3ds");
				renderModel("bandy.3ds");
				renderModel("kieszenie.3ds");
				
			}
			
			
			
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDepthMask(false);
			
			Vector3f up = new Vector3f(0, 120,350);
			
			camera.setPosition(up);
			
			int i = 0;
			for (BallSprite s: ballSprites) {
				float sinus = (float)Math.sin(cameraAngle*2);
				
				// Alpha swings between 0.1 and 0.9 with cameraAngle and is multiplied by 0.8, so
				// sprites pulse between 0.08 and 0.72 opacity.
				float alpha = 0.5f + (float)Math.sin(cameraAngle*4)*0.4f;
				
				gl.glColor4f(1.0f, 1.0f, 1.0f, alpha*0.8f);
				gl.glPushMatrix();
				
				gl.glTranslatef(up.x, up.y, up.z);
				
				if (gameRenderer.isClassicTable) {
					gl.glRotatef(90, 0, 1, 0);
				}
				
				// Sprite positions are stored in units of 100 world units.
				gl.glTranslatef(s.position.x*100, s.position.y*100, s.position.z*100);
				
				float angle = s.position.angle(new Vector3f(1,0,0));
				if (gameRenderer.tableStyle == 3) angle = -angle;
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, s.textureId);
				
				gl.glRotatef(90, 0, 0, 1);
				gl.glScalef(36, 36, 36);
				
				float spriteScale = 0.7f;
				gl.glScalef(spriteScale,spriteScale,spriteScale);
				gl.glRotatef(180, 1, 0, 0);
				
				// The fifth sprite mirrors its tilt angle.
				if (i == 4) angle = -angle;
				gl.glRotatef(180*angle/3.141592f, 1, 0, 0);
				
				gl.glDisable(GL10.GL_CULL_FACE);
				if (gameRenderer.tableStyle == 3 && i == 1) gl.glRotatef(-30, 0, 1, 0);
				SyncState.draw(gl);
				gl.glPopMatrix();
				i++;
				
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	
	
			return 0;
		}
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
		super.draw(gl);

		renderModel("blat.3ds");
		if (gameRenderer.hasShadows) {
			drawCueBallShadow(gl);
		}
		renderModel("boki.3ds");
		renderModel("bandy.3ds");
		renderModel("kieszenie.3ds");

		// Repeated tables are drawn under dimmer diffuse light. Four indices are used starting at
		// -legOffset, and 0, the real table, is skipped. Example: legOffset 1 gives i = -1, 1, 2,
		// copies at +legSpacing, -legSpacing and -2*legSpacing along z.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] { .3f, .3f, .3f,
				1 }, 0);

		if (gameRenderer.hasTableLegs && gameRenderer.legMode == 1 && !gameRenderer.legsHidden)
			for (int i = -gameRenderer.legOffset; i < -gameRenderer.legOffset + 4; i++) {
				
				if (i != 0) {
			
					
					gl.glPushMatrix();
					gl.glTranslatef(0, 0, -(gameRenderer.legSpacing * i));
					renderModel("blat.3ds");
					renderModel("boki.3ds");
					renderModel("bandy.3ds");
					renderModel("kieszenie.3ds");
					gl.glDisable(GL10.GL_CULL_FACE);
					gl.glEnable(GL10.GL_ALPHA_TEST);
					gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
					renderModel("table_legs.3ds");
					gl.glEnable(GL10.GL_CULL_FACE);
					gl.glDisable(GL10.GL_ALPHA_TEST);
					gl.glPopMatrix();
				}
			}

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] { 1, 1, 1, 1 }, 0);

		if (gameRenderer.hasTableLegs || gameRenderer.hasFloorReflection) {
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
			renderModel("table_legs.3ds");
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_ALPHA_TEST);
		}

		if (gameRenderer.hasFloorReflection && !gameRenderer.hasTableLegs && isTableEditMode) {

			gl.glPushMatrix();
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glTranslatef(0, -80, 0);
			gl.glScalef(230, 230, 230);
			gl.glBindTexture(GL10.GL_TEXTURE_2D,
					gameRenderer.floorTextureId);
			SyncState.draw(gl);
			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();
			

		}

		// Ring markers for ball in hand are drawn without depth test so they stay visible over the
		// cloth.
		if ((gameState == GameState.MY_TURN_PRE || gameState == GameState.CLIENTS_TURN_PRE)
				&& isCueBallInHand) {
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glPushMatrix();
			
			if (isPlacingCueBall) {
				if (selectedBallIndex >= 0) {
					
					Vector3f ballPos = new Vector3f();
					// Builds the body name: "cueBall" for index 0, otherwise the index as text,
					// for example "5".
					getBodyPosition(""+(selectedBallIndex == 0 ? "cueBall" : selectedBallIndex), ballPos);
					
					gl.glTranslatef(ballPos.x, ballPos.y, ballPos.z);
					
				}
			} else
				gl.glTranslatef(cueBallPosition.x, cueBallPosition.y,
						cueBallPosition.z);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.cueMarkerTextureId);
			
			
			// In placement mode the ring follows the tapped ball and is omitted while nothing is
			// selected; otherwise it marks the cue ball.
			if ((isPlacingCueBall && selectedBallIndex >= 0) || !isPlacingCueBall) {
				float scale = 16.0f;
				gl.glScalef(scale, scale, scale);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
				gl.glColor4f(0.4f, 0.4f, 0.4f, 0.4f);
				
				SyncState.draw(gl);
			}
			gl.glPopMatrix();
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.ballMarkerTextureId);
			
			// Smaller markers show every ball currently pinned for placement.
			if (isPlacingCueBall) {
				for (int i = 0; i < 16; i++) {
					if (ballSyncFlags[i]) {
						
						Vector3f cueBallPos = new Vector3f();
						getBodyPosition(""+(i == 0 ? "cueBall" : i), cueBallPos);
						
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glDisable(GL10.GL_CULL_FACE);
						gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
						gl.glColor4f(0.4f, 0.4f, 0.4f, 0.4f);
						
						gl.glPushMatrix();
						
						gl.glTranslatef(cueBallPos.x, cueBallPos.y,
								cueBallPos.z);
						
				
						float scale = 12.0f;
						gl.glScalef(scale, scale, scale);
						SyncState.draw(gl);
				
						gl.glPopMatrix();
					}
				}
				
			}
			
			
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_BLEND);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}

		// The guide is shown only while this device aims and the cue ball is not in hand.
		if (gameRenderer.showAimGuide) {
			if (!isCueBallInHand && isMyTurnToAim()) {
				drawAimGuide(gl);
			}
		}

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {0,1,0,0}, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] { 1, 1, 1, 1 }, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[] { 0, 0, 0, 1 },
				0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] { 0.5f, 0.5f, 0.5f,
				1 }, 0);

		renderBalls(true);

		if (gameRenderer.hasTableLegs)
			gameRenderer.drawTable(gl);

		// && binds tighter than ||, so the shot-in-progress requirement applies only to the POST
		// states: the cue is drawn while aiming and during the power countdown.
		if (gameState == GameState.MY_TURN_PRE
				|| gameState == GameState.CLIENTS_TURN_PRE
				|| (gameState == GameState.MY_TURN_POST || gameState == GameState.CLIENTS_TURN_POST)
				&& isShotInProgress) {
			if (!isCueBallInHand) {
				
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
						new float[] { 0.4f, 0.4f, 0.4f, 1 }, 0);
				
				if (isMyTurnToAim()) {
					if (!isShotInProgress) {
						
						if (!isTableEditMode && !gameRenderer.isOrbitCamera) {
							
							// In the top view the cue points from the touched target through the
							// cue ball, reversed when isCueFlipped is set at touch-down; in orbit
							// or edit view it points from the camera to the ball.
							cueAimDirection.set(cueBallPosition);
							cueAimDirection.sub(cueBallTarget);
							
							if (isCueFlipped) {
								cueAimDirection.scale(-1);
							}
							
						} else {
							cueAimDirection.set(cueBallPosition);
							cueAimDirection.sub(cameraPosition);
						}
					}
					
					
				}
				
				cueAimDirection.y = 0;
				cueAimDirection.normalize();

				cueAimDirection.scale(firePower + 1);

				
				cueDirection.y = 0;
				cueDirection.normalize();
				// The cue is drawn firePower/2+1 units behind the ball, so it pulls back with
				// power and slides forward as the countdown drains firePower. Example: firePower
				// 70 puts it 36 units back.
				cueDirection.scale(firePower/2 + 1);
				
				final Vector3f lineBegin = new Vector3f(cueBallPosition);
				lineBegin.sub(cueDirection);
				
				gl.glPushMatrix();
				gl.glTranslatef(lineBegin.x, lineBegin.y, lineBegin.z);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glEnable(GL10.GL_TEXTURE_2D);

				float ang = cueDirection.angle(new Vector3f(0, 0, 1));

				if (Float.isNaN(ang))
					ang = 0;
				if (cueDirection.x < 0)
					ang = -ang;
				
				
				gl.glRotatef(ang * 180f / 3.141592f, 0, 1, 0);
				
				// Tilts the cue 10 degrees in the perspective views, where a flat cue would be
				// hidden by the table.
				if (isTableEditMode || gameRenderer.isOrbitCamera) {
					gl.glRotatef(10, 1, 0, 0);
				}
				
				gl.glTranslatef(0, 0, -10);
				gl.glScalef(4, 4, 2);
				gl.glEnable(GL10.GL_CULL_FACE);
				if (!isTableEditMode && !gameRenderer.isOrbitCamera) gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glEnable(GL10.GL_LIGHTING);
				gl.glRotatef(170, 0, 0, 1);
				
				renderModel("cue.3ds");
				
				gl.glEnable(GL10.GL_DEPTH_TEST);

				gl.glPopMatrix();
				gl.glDisable(GL10.GL_CULL_FACE);
				gl.glDisable(GL10.GL_LIGHTING);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
						new float[] { 0.2f, 0.2f, 0.2f, 1 }, 0);
			}
		}

		

		// A second additive pass with a specular texture lays highlights over the balls.
		if (gameRenderer.hasBallHighlight) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] {
					1.0f, 1.0f, 1.0f, 1.0f }, 0);
			gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 20);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] { 0, 1, 0,
					0 }, 0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] { 1.0f, 1.0f,
					1.0f, 1.0f }, 0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[] { 0.0f, 0.0f,
					0.0f, 1.0f }, 0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] { 0.0f, 0.0f,
					0.0f, 1.0f }, 0);
	
			gl.glBindTexture(GL10.GL_TEXTURE_2D, gameRenderer.highlightTextureId);
			
	
			renderBalls(false);
	
			gl.glDepthFunc(GL10.GL_LEQUAL);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
		

		return 0;
	}

	@Override
	public final synchronized void update(final float deltaTime) {
		// Frames with a gap longer than 1 s are skipped, and others are capped at 0.1 s, so a
		// stall cannot make the physics jump.
		if (deltaTime > 1) return;
		
		float dt = deltaTime;
		
		if (dt > 1f/10f) dt = 1f/10f;
		
		if (cameraPitchAngle > -34) cameraPitchAngle = -34;
		if (cameraPitchAngle < -422) cameraPitchAngle = -422;

		gameTime += dt;
		
		if (gameRenderer.isMenuMode) {
			
			// Menu camera: slow automatic yaw plus fling velocities that decay by velocity*dt each
			// frame; pitch is kept within ±0.8 rad.
			if (!isCameraFrozen) cameraOrbitX += 0.02f*dt*cameraZoom;
			
			cameraOrbitX += cameraYawVelocity*dt*0.03f;
			cameraYawVelocity -= cameraYawVelocity*dt;
			
			cameraOrbitY += cameraPitchVelocity*dt*0.02f;
			cameraPitchVelocity -= cameraPitchVelocity*dt;
			
			if (cameraOrbitY < -0.8f) cameraOrbitY = -0.8f;
			if (cameraOrbitY > 0.8f) cameraOrbitY = 0.8f;
			
			Quat4f pitch = new Quat4f(0, 0, 0, 1);
			pitch.set(new AxisAngle4f(new Vector3f(1,0,0), cameraOrbitY));
			
			Quat4f rotation = new Quat4f();
			
			rotation.set(new AxisAngle4f(new Vector3f(0,1,0), cameraOrbitX));
			
			rotation.mul(pitch);
			
			camera.setRotation(rotation);
			
			isFirstFrame = false;
		}
		
		railAnimationOffset += dt;
		
		if (pendingUiDelay > 0) {
			pendingUiDelay -= dt;
			// Fires once on the frame the delay crosses zero; it stays silent afterwards because
			// the value is then no longer above zero.
			if (pendingUiDelay <= 0) {
				activity.runOnUiThread(new PendingUiTask(this));
			}
		}
		
		// One-time setup: top-down orthographic camera at height 330, then the starting state by
		// mode. With a 16:9 aspect the half-width is 160*16/9 ≈ 284.4.
		if (isFirstFrame) {
			isFirstFrame = false;

			cameraPosition.set(new Vector3f(0, 330, 0));
			cameraRotation.set(new Quat4f(-1, 0, 0, 1));
			if (!isTableEditMode) {
				float halfWidth = 160 * gameRenderer.aspectNumerator
						/ gameRenderer.aspectDenominator;
				camera.setOrthoProjMatrix(-halfWidth, halfWidth, -160, 160, 10, 500);
			}

			camera.setPosition(cameraPosition);
			camera.setRotation(cameraRotation);

			cameraGoalPosition.set(cameraPosition);
			cameraGoalRotation.set(cameraRotation);
			
			
			// A connected mode-2 host waits for a joiner; a mode-3 device sends its name as
			// message 10 to remotePlayerId.
			if (GameActivity.gameMode == 2
					&& networkSession.connected && networkSession.isServer) {				
				setGameState(GameState.AWAITING_CONNECTION);
				activity.runOnUiThread(new AwaitingConnectionTask(this));
			}

			if (GameActivity.gameMode == 3) {
				setGameState(GameState.JOINING);
				networkSession.sendMessage(new Message((byte) 10, GameActivity.name1), remotePlayerId);
			}
			
			// Modes 0 and 1 start immediately with side 2. In mode 1 the setGameState call below
			// toggles it to side 1 because no extra turn is pending; mode 0 keeps side 2.
			if (GameActivity.gameMode == 0) {
				myPlayerTurnSide = 2;
				localReady = true;
				remoteReady = true;
				seenByOpponent = true;

				isLocalGame = false;
				setGameState(GameState.MY_TURN_PRE);
				
				
			}  
			if (GameActivity.gameMode == 1) {
				myPlayerTurnSide = 2;
				localReady = true;
				remoteReady = true;
				seenByOpponent = true;

				isLocalGame = false;
				setGameState(GameState.MY_TURN_PRE);
			}
			
			if (readyDialog != null) {
				readyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			
			// The native table is initialised after the first state is set, and the opening shot
			// is then taken from hand behind the line.
			init();
			isCueBallInHand = true;
			isCueBallBehindLine = true;
			refreshHud();
			
			extraTurnPending = false;
			
			// Clears groups, pocket record and log for a fresh rack.
			p1Group = 0;
			p2Group = 0;
			Arrays.fill(pocketedBallsFlags, false);
			foulLog = "";
			
			activity.runOnUiThread(new ResetBoardTask(this));
			
			isMyTurnToAim();
			
			activity.runOnUiThread(new ShowHudTask(this));
			
            gameRenderer.setFlag("table_data_reset", false);
			
			
			startEditorHelp();
			
			activity.runOnUiThread(new ShowReadyDialogTask(this));
			
		}

		
		// Orbit camera: yaw and pitch times 0.003 give radians. The camera sits cameraDistance
		// back along the rotated view, centred on the cue ball while aiming, else on the table
		// centre, plus 30 up. Position eases at 5*dt per frame while aiming and dt otherwise, for
		// example 0.08 at 60 fps while aiming.
		if (!isTableEditMode) {
			if (gameRenderer.isOrbitCamera) {
				
				if (gameRenderer.cameraSpinRate != 0) {
					cameraYawAngle += gameRenderer.cameraSpinRate*dt*40;
				}
				Quat4f rotation = new Quat4f();
				rotation.set(new AxisAngle4f(new Vector3f(0, 1, 0), cameraYawAngle * 0.003f));
				
				Quat4f pitch = new Quat4f();
				pitch.set(new AxisAngle4f(new Vector3f(1, 0, 0), cameraPitchAngle * 0.003f));
				
				rotation.mul(pitch);
                
                camera.setRotation(rotation);
                
				cameraGoalRotation.set(rotation);
				
				Geometry.rotate(rotation, new Vector3f(0, 0, cameraDistance), cameraGoalPosition);
				
				
				if (isMyTurnToAim()) {
					cameraFollowOffset.set(cueBallPosition);
				} else {
					cameraFollowOffset.set(0, 30, 0);
				}
				
				cameraGoalPosition.add(cameraFollowOffset);

				cameraGoalPosition.add(new Vector3f(0, 30, 0));
				float followSpeed = !isMyTurnToAim() ? dt : 5*dt;
				cameraPosition.interpolate(cameraGoalPosition, followSpeed);
				camera.setPosition(cameraPosition);

				cameraRotation.interpolate(cameraGoalRotation, 5 * dt);
				camera.setRotation(cameraRotation);
			} else {
				
				// Spin in the top view rotates cueBallTarget around the cue ball: the target
				// becomes the unit direction plus a sideways nudge, so it sits about one unit from
				// the ball and turns faster as spinTime grows. After 2 s the nudge is 0.7*dt*rate.
				if (gameRenderer.cameraSpinRate != 0) {					
					
					Vector3f targetDistance = new Vector3f(cueBallTarget);
					targetDistance.sub(cueBallPosition);
					
					Vector3f perpendicular = new Vector3f(targetDistance);
					perpendicular.normalize();

					spinTime += dt;
					perpendicular.scale((0.1f + spinTime*0.3f)*dt*gameRenderer.cameraSpinRate);
					
					targetDistance.normalize();
					
					targetDistance.add(new Vector3f(perpendicular.z, 0, -perpendicular.x));
					
					targetDistance.add(cueBallPosition);
					cueBallTarget.set(targetDistance);
				} else {
					spinTime = 0;
				}
				
				
				if (!gameRenderer.isMenuMode) { 
					cameraPosition.interpolate(cameraGoalPosition, 5 * dt);
					camera.setPosition(cameraPosition);
					cameraRotation.interpolate(cameraGoalRotation, 5 * dt);
					camera.setRotation(cameraRotation);
				}
			}
		}

		

		// The condition reduces to: this device aims, no drag is active, flat top view, no spin.
		// Then the aim target simply follows the shot direction; otherwise the shot direction
		// eases toward it at up to 12*dt per frame and is frozen during a shot.
		if ((!isAimDragging && !isTableEditMode && !gameRenderer.isOrbitCamera && gameRenderer.cameraSpinRate == 0
				|| !isMyTurnToAim()) && isMyTurnToAim()) {
			cueAimDirection.set(cueDirection);
		} else {
			float interpolationSpeed = dt > 0.1f ? 0.1f : dt;
			if (!isShotInProgress) {
				cueDirection.interpolate(cueAimDirection, interpolationSpeed * 12);
			}
		}

		boolean somethingIsMoving = getCurrentMovingBalls(movingBallsFlags);
		boolean somethingIsInPocket = getCurrentInPocketsBalls(inPocketsBallsFlags);
		float velocityDifference = getCollidedBallsMaxVelocityDifference();
		// Collision sound volume is the largest velocity difference divided by 200, capped at 1; a
		// difference of 100 plays at 0.5.
		if (velocityDifference > 0) {
			float ratio = velocityDifference / 200;
			float volume = ratio > 1 ? 1 : ratio;
			ScreenHelper.playEffect(1, volume);
		}
		if (somethingIsInPocket) {
			ScreenHelper.playEffect(3, 1f);
		}
		

		// Rules and turn changes run only in modes 0 to 2; a mode-3 device follows the host
		// through messages.
		if (seenByOpponent) {

			if (GameActivity.gameMode == 0
					|| GameActivity.gameMode == 1
					|| GameActivity.gameMode == 2) {
				
				if ((gameState == GameState.MY_TURN_POST || gameState == GameState.CLIENTS_TURN_POST)
						&& !isShotInProgress) {

					// Records the lowest-numbered object ball that is moving on the first frame
					// any object ball moves.
					if (firstContactBall == 0) {
						for (int i = 0; i < 16; i++) {
							if (i != 0)
								if (movingBallsFlags[i]) {
									firstContactBall = i;
									Logger.log("First moving: " + i);
									break;
								}
						}
					}
					
					
					
					// When everything stops, the shot ends: entering POST_INFO runs the rule
					// evaluation in setGameState, and the info shows for 0.5 s.
					if (!somethingIsMoving) {
						if (gameState == GameState.MY_TURN_POST) {
							setGameState(GameState.MY_TURN_POST_INFO);
							isFirstShotOfGame = false;
						}
						if (gameState == GameState.CLIENTS_TURN_POST) {
							setGameState(GameState.CLIENTS_TURN_POST_INFO);
							isFirstShotOfGame = false;
						}
						postShotInfoDelay = 0.5f;
					}
					// Pocketed balls accumulate until the next turn start, and the log is rebuilt
					// each time, for example " <in pocket> cue ball 3 11 " with the names in bold.
					if (somethingIsInPocket) {
						
						for (int i = 0; i < 16; i++) {
							if (inPocketsBallsFlags[i]) {
								pocketedBallsFlags[i] = true;
								if (i > 0) {
									updateBallIcons();
								}
							}
						}
						
						foulLog = " " + activity.getString(R.string.gameInfoInPocket) + " ";
						for (int i = 0; i < 16; i++) {
							if (pocketedBallsFlags[i]) {
								if (i == 0) {
									foulLog += "<b>" + activity.getString(R.string.gameCueBall) + "</b>";
								} else {
									foulLog += "<b>" + i + "</b>" + " ";
								}
							}
						}
						activity.runOnUiThread(new ShowPocketedTask(this));
					}
				}
				if (gameState == GameState.MY_TURN_POST_INFO
						|| gameState == GameState.CLIENTS_TURN_POST_INFO) {
					postShotInfoDelay -= dt;
					if (postShotInfoDelay <= 0) {
						// After the delay, mode 2 hands the turn to the other side unless an extra
						// turn is pending; other modes go back to MY_TURN_PRE, where mode 1 does
						// its side toggle.
						if (GameActivity.gameMode == 2) {
							if (!extraTurnPending) {
								if (gameState == GameState.MY_TURN_POST_INFO) {
									setGameState(GameState.CLIENTS_TURN_PRE);
								}
								if (gameState == GameState.CLIENTS_TURN_POST_INFO) {
									setGameState(GameState.MY_TURN_PRE);
								}
							} else {
								if (gameState == GameState.MY_TURN_POST_INFO) {
									setGameState(GameState.MY_TURN_PRE);
								}
								if (gameState == GameState.CLIENTS_TURN_POST_INFO) {
									setGameState(GameState.CLIENTS_TURN_PRE);
								}
							}
							extraTurnPending = false;
						} else {
							setGameState(GameState.MY_TURN_PRE);
						}
					}

				}
			}
			// Pinned balls are reapplied before the physics step and again after it, so the
			// simulation cannot move them.
			if (isCueBallInHand && isPlacingCueBall) {
				for (int i = 0; i < 16; i++) {
					if (ballSyncFlags[i])
						setBodyPosition(""+(i == 0 ? "cueBall" : i), ballSyncPositions[i]);
				}
			}
			// send table data each 200ms
			tableDataSendTimer += dt;
			if (tableDataSendTimer > 0.2f) {
				tableDataSendTimer = 0;

				if (GameActivity.gameMode == 2 && NetworkSession.getInstance().isServer) {
					byte[] data = getPackedTableData();
					Message m = new Message(data.length, data);
					NetworkSession.getInstance().sendMessage(m);
				}
				
				
				if (isMyTurnToAim()) {
					tableSyncData.aimDirection.set(cueDirection);
					tableSyncData.power = shotPower;
					tableSyncData.englishX = gameRenderer.englishX;
					tableSyncData.englishY = gameRenderer.englishY;
					tableSyncData.cueBallX = cueBallPosition.x;
					tableSyncData.cueBallZ = cueBallPosition.z;
					tableSyncData.aimTarget = cueBallTarget;
					
					NetworkSession.getInstance().sendMessage(new Message((byte) 7, tableSyncData));
					
					
					if (GameActivity.gameMode == 3) {
						activity.runOnUiThread(new SendSyncTask(this));
					}
				}

			}
		}

		
		// The simulation runs at 1.3 times real time.
		updateGame(1.3f * dt);


		if (isPlacingCueBall) {
			for (int i = 0; i < 16; i++) {
				if (ballSyncFlags[i])
					setBodyPosition(""+(i == 0 ? "cueBall" : i), ballSyncPositions[i]);
			}
		}
		
		camera.getPosition(cameraPosition);
		camera.getRotation(cameraRotation);
		
		
		getBodyPosition("cueBall", cueBallPosition);

		// Power drains at 5*shotPower per second, so the countdown always lasts about 0.2 s
		// whatever the power: shotPower 70 drains at 350 per second.
		if (isShotInProgress) {
			firePower -= 5 * dt*shotPower;
			
			float remainingRatio = firePower / shotPower;

			if (this.fireLayoutMode == 2) {					
				
				activity.runOnUiThread(new UpdateFirePowerTask(this,remainingRatio));
			}
			
			if (firePower <= 0) {
				isFirePowerReleased = false;
				isShotInProgress = false;
				if (shotPower > 0) {

					// Release speed is 6*shotPower along the cue, so 70 gives 420. A mode-3 device
					// only sends message 8, and the host applies its last received aim instead.
					cueDirection.normalize();
					cueDirection.scale(6 * shotPower);

					if (GameActivity.gameMode == 3) {
						networkSession.sendMessage(new Message((byte) 8, new byte[8]), 0);
					} else {
						setBodyLinearVelocity("cueBall", cueDirection);
		
						setCueBallEnglish(gameRenderer.englishX, gameRenderer.englishY);
		
						ScreenHelper.playEffect(2, shotPower/maxFirePower);

					}
					if (myPlayerTurnSide == 1
							|| GameActivity.gameMode == 0) {
						player1ShotCount++;
					} else {
						player2ShotCount++;
					}

					// The baseline for the rail rule is taken at release.
					bandaBounceCountAtShot = getBandaBouncesCount();
				}

				// Restores the slider power for the next shot, since the countdown consumed
				// firePower.
				firePower = firePowerRatio * maxFirePower;
			}
		}
		
		
		cameraAngle += dt;
	}
	
	@Override
	public void setRemotePlayer(int remotePlayerId) {
		this.remotePlayerId = remotePlayerId;
	}

	@Override
	public final void onDeviceFound(BluetoothDevice device) {

	}

	@Override
	public final void onConnected() {

	}

	@Override
	public final void onPeerReady() {

	}

	@Override
	public final void onPeerLost() {

	}

	/**
	 * Closes the shared session if one was set; in menu mode none is.
	 */
	public final void closeNetwork() {
		if (networkSession != null) {
			networkSession.close();
		}
	}

	/**
	 * Applies peer messages by type; failed body casts are ignored, and each case mutates scene
	 * state directly rather than through the UI thread.
	 */
	@Override
	public final void handleMessage(final Message m, final int remoteId) {
		switch (m.type) {
		// The host answers a join with its own name, stored here as name1, so both devices agree
		// on side 1's name.
		case 1:
			try {
				GameActivity.name1 = (String)m.getBody();
				
				updatePlayerNames();
			} catch (final Exception e) {
				
			}
			activity.runOnUiThread(new ShowOpponentJoinedTask(this));
			break;

		case 2:
			opponentReady = true;
			break;

		// The host starts the match once both sides are ready: it tells the joiner with message 4
		// and takes the first turn.
		case 3:
			remoteReady = true;
			if (localReady && remoteReady && networkSession.isServer) {
				networkSession.sendMessage(new Message((byte) 4, new byte[1]), remotePlayerId);
				seenByOpponent = true;
				
				setGameState(GameState.MY_TURN_PRE);
				
				activity.runOnUiThread(new ShowMatchStartTask(this));
                    
                gameRenderer.setFlag("table_data_reset", false);
			}
			break;

		case 4:
			seenByOpponent = true;
			setGameState(GameState.MY_TURN_PRE);
            gameRenderer.setFlag("table_data_reset", false);
			activity.runOnUiThread(new ShowOpponentReadyTask(this));
			break;

		// A table snapshot would overwrite the cue ball this device is placing by hand, so its
		// position is saved before loading and restored afterwards.
		case 5:
			if (isMyTurnToAim() && isCueBallInHand) {
				getBodyPosition("cueBall", cueBallPosition);
			}
			
			loadPackedTableData(m.data);

			if (isMyTurnToAim() && isCueBallInHand) {
				setBodyPosition("cueBall", cueBallPosition);
			}
			break;

		// The peer's state is applied without setGameState, so it is neither sent back nor
		// evaluated by the rules here.
		case 6:
			try {
				gameState = (GameState) m.getBody();
				
				cueBallTarget.set(cueBallPosition);
				cueBallTarget.add(cueDirection);
				
				
				activity.runOnUiThread(new ApplyStateTask(this));
			} catch (final Exception e) {
				break;
			}
			break;

		// Mirrors the aiming side's cue. The cue-ball position is copied only while the other side
		// is placing the ball in hand.
		case 7:
			try {
				TableSyncData syncData = (TableSyncData) m.getBody();
				
				cueBallImpulse.set(syncData.aimDirection);
				receivedShotPower = syncData.power;
				cueAimDirection.set(syncData.aimDirection);
				cueAimDirection.y = 0;
				cueAimDirection.normalize();
				cueAimDirection.scale(receivedShotPower + 1);
				receivedEnglishX = syncData.englishX;
				receivedEnglishY = syncData.englishY;
				cueBallTarget = syncData.aimTarget;
				
				
				if (gameState == GameState.CLIENTS_TURN_PRE && isCueBallInHand && !isMyTurnToAim()) {
					cueBallPosition.x = syncData.cueBallX;
					cueBallPosition.z = syncData.cueBallZ;
					setBodyPosition("cueBall", cueBallPosition);
				}
				
				
			} catch (final Exception e) {
				break;
			}
			break;

		// The joiner fired: the host applies the last received message-7 aim scaled to 6*power,
		// counts it for side 2 and records the cushion baseline.
		case 8:

			player2ShotCount++;
			cueBallImpulse.normalize();
			cueBallImpulse.scale(receivedShotPower * 6);
			setBodyLinearVelocity("cueBall", cueBallImpulse);
			setCueBallEnglish(receivedEnglishX, receivedEnglishY);
			ScreenHelper.playEffect(2, receivedShotPower/maxFirePower);
			setGameState(GameState.CLIENTS_TURN_POST);
            
			bandaBounceCountAtShot = getBandaBouncesCount();
			break;

		// First join request: the host stores the joiner's name as name2, replies with its own
		// name and asks for readiness; later requests get message 2.
		case 10:
			
			
			clearMessageLog();
			
			
			
			try {
				GameActivity.name2 = (String)m.getBody();
				
				updatePlayerNames();
			} catch (final Exception e) {
				
			}
			
			if (!isGameStarted) {
				isGameStarted = true;
				
				
				
				NetworkSession.getInstance().sendMessage(new Message((byte) 1, GameActivity.name1), remoteId);
				
				activity.runOnUiThread(new ShowReadyPromptTask(this));
				
				
				
			} else {
				NetworkSession.getInstance().sendMessage(new Message((byte) 2,
						new byte[1]), remoteId);
			}
			
			break;

		// Messages 11 to 14 replay foul display, cue-ball reset, end of placement and the shared
		// group/turn/score state from the peer.
		case 11:
			showFoulMessage(((Integer)m.getBody()).intValue());
			break;

		case 12:
			resetCueBallAfterFoul();
			break;

		case 13:
			resumeAfterPause();
			break;
			
		case 14:
			try {
				SyncState s = (SyncState) m.getBody();
				
				p1Group = s.player1Group;
				p2Group = s.player2Group;
				myPlayerTurnSide = s.turnSide;
				player1ShotCount = s.player1Shots;
				player2ShotCount = s.player2Shots;
				gameTime = s.gameTime;
				
				activity.runOnUiThread(new ApplySyncTask(this));
				
				
			} catch (final Exception e) {
				
			} 
			break;

		case 15:
			try {
				clearMessageLog();
				showToast((String) m.getBody());
			} catch (final Exception e) {
				
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Puts the cue ball in hand at (-50, 20, 0). Unless the cue ball is already in hand, it saves the
	 * orbit camera setting; it switches to the top view until resumeAfterPause restores it.
	 */
	private void resetCueBallAfterFoul() {
		// The camera mode is saved only when the ball is not already in hand, so several fouls
		// from one shot cannot overwrite the saved mode with the forced top view.
		getBodyPosition("cueBall", cueBallTarget);
		if (!isTableEditMode) {

			if (!isCueBallInHand) gameRenderer.savedOrbitCamera = gameRenderer.isOrbitCamera;
			gameRenderer.isOrbitCamera = false;
			gameRenderer.applyCameraMode();

		}
		isCueBallInHand = true;
		
		
		// Mode 2 tells the peer with message 12, which makes it run this same reset.
		if (GameActivity.gameMode == 2) {
			networkSession.sendMessage(new Message((byte) 12, new byte[2]));
		}
		
		cueBallTarget.set(-50, 20, 0);

		if (!isPlacingCueBall) {
			resetCueBall();
		}
	}

	private void updatePlayerNames() {
		activity.runOnUiThread(new UpdatePlayerNamesTask(this));
	}

	transient GameRenderer gameRenderer;
	transient NetworkSession networkSession;
	
	/**
	 * Loads everything under scenes/<tableSceneName>. Textures come first, each registered under
	 * both its file name and its upper-case form, then .3ds models. A failing file is logged and
	 * skipped; a failed listing loads nothing.
	 */
	public final void loadSceneAssets(GL10 gl, GameRenderer renderer, boolean firstTextureFlag, boolean lastTextureFlag)
	{
		String[] files;
		try {
			files = activity.getAssets().list("scenes/" + tableSceneName);
		} catch (Exception e) {
			Log.e("===RRR===", "Assets listing error: ", e);
			files = null;
		}   
		
		int textureId;
		if (files != null) {
			for (String s : files) {
				if (s.toLowerCase().endsWith(".jpg") || s.toLowerCase().endsWith(".png") ) {
					try {
						textureId = renderer.loadTexture(gl, "scenes/" + tableSceneName + "/" + s, firstTextureFlag, false, lastTextureFlag); 
						addTexture(s, textureId);
						addTexture(s.toUpperCase(), textureId);
					}
					catch (Exception e)
					{
						Log.e("===RRR===", "Texture loading error: ", e);
					}
					
				}
				
			}
			
			for (String s : files) {
				if (s.endsWith(".3ds")) {
					try {
						Logger.log("Loading model: " + s);
						loadModelFromAssets(s, "scenes/" + tableSceneName + "/" + s);
					}
					catch (Exception e)
					{
						Log.e("===RRR===", "Model loading error: ", e);
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Both the host and the joiner post an exit notice and close the activity.
	 */
	@Override
	public final void onDisconnected() {
		if (NetworkSession.getInstance().isServer) {
			activity.runOnUiThread(new ExitOnlineTask(this));
			activity.finish();
		} else {
			activity.runOnUiThread(new ExitLocalTask(this));			
			activity.finish();
		}
		
	}

	@Override
	public final void onSessionEnd() {
	}
	
	/**
	 * The dialog cannot be dismissed, so the only way on is the ready button; its text differs
	 * between host and joiner.
	 */
	public final Dialog createReadyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setTitle(activity.getString(R.string.gameAreYouReady));
		if (networkSession.isServer) {			
			builder.setMessage(activity.getString(R.string.gameServerAreYouReady));
		} else {			
			builder.setMessage(activity.getString(R.string.gameClientAreYouReady));
		}
        builder.setCancelable(false)
               .setPositiveButton(activity.getString(R.string.gameAreYouReadyReady), new ReadyClickListener(this));
        
        readyDialog = builder.create();
		
        return readyDialog;
	}

	/**
	 * Looks up the HUD views. The power layout not chosen by fireLayoutMode is hidden, and mode 2
	 * also hides the fire button because lifting the finger fires.
	 */
	final void bindViews() {
		cueLayout = (LinearLayout) activity.findViewById(R.id.cueLayout);
		gameInfoView = (TextView) activity.findViewById(R.id.gameInfo);

		if (fireLayoutMode == 1) {
			firePowerLayout = (LinearLayout) activity.findViewById(R.id.firePowerLayout);
			activity.findViewById(R.id.firePowerLayoutSecond).setVisibility(View.GONE);
		} else {
			firePowerLayout = (LinearLayout) activity.findViewById(R.id.firePowerLayoutSecond);
			activity.findViewById(R.id.firePowerLayout).setVisibility(View.GONE);

			activity.findViewById(R.id.fireButton).setVisibility(View.GONE);
		}

		firePowerGradient = activity.findViewById(R.id.firePowerGradient);
		firePowerCueImage = activity.findViewById(R.id.firePowerCueImage);

		((ImageView) firePowerGradient).setScaleType(ImageView.ScaleType.MATRIX);
		Matrix gradientMatrix = new Matrix();
		gradientMatrix.postTranslate(0, 0);
		((ImageView) firePowerGradient).setImageMatrix(gradientMatrix);

		((ImageView) firePowerCueImage).setScaleType(ImageView.ScaleType.MATRIX);
		Matrix cueImageMatrix = new Matrix();
		cueImageMatrix.postTranslate(0, 0);
		((ImageView) firePowerCueImage).setImageMatrix(cueImageMatrix);

		firePowerLayout.setOnTouchListener(this);

		player1Layout = (LinearLayout) activity.findViewById(R.id.player1LineraLayout);
		player2Layout = (LinearLayout) activity.findViewById(R.id.player2LineraLayout);

		player1NameView = (TextView) activity.findViewById(R.id.player1NameTextView);
		player2NameView = (TextView) activity.findViewById(R.id.player2NameTextView);
		
		updatePlayerNames();
		
		activity.findViewById(R.id.fireButton).setOnClickListener(new FireClickListener(this));
		
		activity.findViewById(R.id.cueBallPositionAccept).setOnClickListener(new AcceptCueBallListener(this));
		
		activity.findViewById(R.id.lockBallPosition).setOnClickListener(new LockBallListener(this));
		
	}

	final void refreshHud() {
		activity.runOnUiThread(new RefreshHudTask(this));
	}
	final void refreshUi() {
		activity.runOnUiThread(new RefreshUiTask(this));
	}
	final void showWaitBanner() {
		activity.runOnUiThread(new ShowWaitBannerTask(this));	
	}
	
	final void showTurnBanner() {
		activity.runOnUiThread(new ShowTurnBannerTask(this));
	}
	
	final void clearMessageLog() {
		activity.runOnUiThread(new ClearMessageLogTask(this));
	}
	
	/**
	 * Synchronized like update, so the power snapshot is not taken during the countdown step. A
	 * mode-3 device stays in its PRE state and waits for the host to switch state after message 8.
	 */
	final synchronized void startFire() {
		firePower = maxFirePower * firePowerRatio;
		Logger.log("Starting fire: " + firePower);
		if (firePower > 0 && isMyTurnToAim()) {
			shotPower = firePower;
			isFirePowerReleased = false;
			isShotInProgress = true;
			if (GameActivity.gameMode != 3) {				
				setGameState(GameState.MY_TURN_POST);
			}
		}
	}

	

	/**
	 * Refreshes the on-table flags before posting the icon update; a host also sends groups and
	 * turn side as message 14.
	 */
	final void updateBallIcons() {
		Logger.log("update balls icons");
		
    	getCurrentInGameBalls(inGameBallsFlags);
    	    	
		activity.runOnUiThread(new UpdateBallIconsTask(this));
		

		if (networkSession.isServer) {
			syncState.player1Group = p1Group;
			syncState.player2Group = p2Group;
			syncState.turnSide = myPlayerTurnSide;
			networkSession.sendMessage(new Message((byte) 14, syncState));
		}		
	}
	
	/**
	 * Cancelling the ready dialog ends the session and leaves the game.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		closeNetwork();
		activity.finish();
	}
    
    @Override
    public boolean onTouch(View v, MotionEvent e) {
    	GameActivity gameActivity = (GameActivity)activity;
    	
    	// Open menus and a renderer touch lock swallow every touch.
    	if (gameActivity.menuShown || gameActivity.exitShown) return true;
    	if (gameRenderer.isTouchLocked) return true;
    	
    	// y is clamped to [0, height-10]. Mode 1 measures power from the top: height 400 and y 100
    	// give ratio 0.75, so firePower is 52.5 at max 70. The other mode measures from the top
    	// downward and fires on lift when y > 0.
    	if (v == firePowerLayout) {
    		int y = (int) e.getY();
    		if (y < 0) y = 0;
    		if (y > firePowerLayout.getMeasuredHeight() - 10) {
    			y = firePowerLayout.getMeasuredHeight() - 10;
    		}
    		
    		
    		
    		if (fireLayoutMode == 1) {
                setFirePowerOffset(y);

                firePowerRatio = 1 - (float) y
                        / firePowerLayout.getMeasuredHeight();
                firePower = maxFirePower * firePowerRatio;
            } else {
            	if (y > firePowerLayout.getMeasuredHeight() - 10) {
        			y = firePowerLayout.getMeasuredHeight() - 10;
        		}
            	
                ((ImageView) firePowerCueImage).setScaleType(ImageView.ScaleType.MATRIX);
                Matrix cueImageMatrix = new Matrix();
                cueImageMatrix.postTranslate(0, y);
                ((ImageView) firePowerCueImage).setImageMatrix(cueImageMatrix);
                firePowerRatio = (float) y
                        / firePowerLayout.getMeasuredHeight();
                firePower = maxFirePower * firePowerRatio;

                if (e.getAction() == MotionEvent.ACTION_UP && y > 0) {
                	startFire();
                }
            }
    		
    		
    	} else if (v.getId() == R.id.MainContainer) {
    		
            if (gameRenderer.isTouchLocked) {
                return true;
            }
            
            
            
			// In edit mode a horizontal drag zooms by dx*0.003; the first move after a reset only
			// records the start point.
			if (isTableEditMode) {
				if (!isCueBallInHand) {
					if (e.getAction() == MotionEvent.ACTION_MOVE) {

						if (touchStartX > 0 && touchLastY > 0) {
							float dx = (e.getX() - touchStartX);
							
							gameRenderer.cameraZoomOffset -= dx * 0.003f;
							camera.setZoom(gameRenderer.cameraZoomOffset);
						} else {
							touchResetPending = true;
						}
						touchStartX = e.getX();
						touchLastY = e.getY();

					} else {
						touchStartX = 0;
						touchStartY = 0;
						touchLastY = 0;
						touchResetPending = true;
					}
				}
			}
			// Orbit view: two-finger spread changes cameraDistance within [50, 300], and a
			// one-finger drag changes yaw and pitch, with yaw inverted on the lower half of the
			// view. touchResetPending skips the first move after a pointer change so the camera
			// does not jump.
			if (gameRenderer.isOrbitCamera && (!isCueBallInHand || !isMyTurnToAim())) {
				if (!isTableEditMode) {
					if (e.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
						pinchFirstX = e.getX(0);
						pinchFirstY = e.getY(0);

						touchResetPending = true;
					} else if (e.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
						pinchSecondX = e.getX(1);
						pinchSecondY = e.getY(1);

						touchResetPending = true;
					}

					if (e.getAction() == MotionEvent.ACTION_MOVE) {
						if (e.getPointerCount() == 2) {
							float previousSpread = (float) Math.sqrt((pinchFirstX
									- pinchSecondX)
									* (pinchFirstX - pinchSecondX)
									+ (pinchFirstY - pinchSecondY)
									* (pinchFirstY - pinchSecondY));

							float spread = (float) Math.sqrt((e.getX(0) - e
									.getX(1))
									* (e.getX(0) - e.getX(1))
									+ (e.getY(0) - e.getY(1))
									* (e.getY(0) - e.getY(1)));

							float deltaD = previousSpread - spread;

							if (!touchResetPending) {
								cameraDistance += deltaD;

							}

							touchResetPending = false;

							pinchFirstX = e.getX(0);
							pinchFirstY = e.getY(0);
							pinchSecondX = e.getX(1);
							pinchSecondY = e.getY(1);

							if (cameraDistance < 50) {
								cameraDistance = 50;
							}
							if (cameraDistance > 300) {
								cameraDistance = 300;
							}
						} else {

							if (touchStartX > 0 && touchLastY > 0) {
								float dx = e.getX() - touchStartX;
								float dy = e.getY() - touchLastY;

								if (e.getY() > v.getMeasuredHeight()/2) {
									dx = -dx;
								}
								
								cameraYawAngle += dx;

								cameraPitchAngle += dy;
							}

							touchResetPending = true;
						}
						touchStartX = e.getX();
						touchLastY = e.getY();
					} else {
						touchStartX = 0;
						touchStartY = 0;
						touchLastY = 0;
						touchResetPending = true;
					}
				}
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
						
				// The left 100 px are excluded from aiming and placement.
				if (e.getX() < 100) {
					return true;
				}
				
				touchOffset.set(cueBallTarget);
				doAiming(v, e);
				
				// Drags the selected ball in placement mode, otherwise the cue ball, by the change
				// in touch target. The result is clamped to x ±128 and z ±89 at height 27.
				if (isPlacingCueBall || isCueBallInHand) {
					String ball = "cueBall";
					if (selectedBallIndex != 0) ball = "" + selectedBallIndex;
					if (!isPlacingCueBall) ball = "cueBall";
					
					Vector3f oldpos = new Vector3f();
					
					getBodyPosition(ball, oldpos);
					
					Vector3f newBallPos = new Vector3f(oldpos);
					newBallPos.add(cueBallTarget);
					newBallPos.sub(touchOffset);
					newBallPos.y = 27;
					
					if (newBallPos.x > +128) newBallPos.x = +128;
					if (newBallPos.x < -128) newBallPos.x = -128;
					if (newBallPos.z > +89) newBallPos.z = +89;
					if (newBallPos.z < -89) newBallPos.z = -89;
					
					if (!isPlacingCueBall) {
						// The cue ball in hand stays behind x = -50 while the line applies. A move
						// that brings it within 10 units of any object ball, about two ball radii,
						// is rejected and the old position kept.
						if (isCueBallBehindLine && newBallPos.x > -50) {
							newBallPos.x = -50;
						}
						
						
						// keep the old position if the cue ball would overlap another ball
						for (int i = 1; i < 16; i++) {
							Vector3f ball2pos = new Vector3f();
							getBodyPosition(""+i, ball2pos);
							ball2pos.y = 27;
							if (new Point3f(ball2pos).distance(new Point3f(newBallPos)) < 10) {
								newBallPos.set(oldpos);
								break;
							}
						}
						
						
					}
					setBodyPosition(ball, newBallPos);
					
					
				}

			} else {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					if (e.getX() < 100) {
						return true;
					}
					
					touchOffset.set(cueBallTarget);
					
					
					isAimDragging = false;
					cueAimDirection.set(cueDirection);
					
					if (isPlacingCueBall) {
						// A tap (under 5 px of movement) selects a ball within 20 units of the
						// target; if several qualify, the highest index wins.
						if (lastDownEvent != null && Math.abs(lastDownEvent.getX() - e.getX()) < 5 && Math.abs(lastDownEvent.getY() - e.getY()) < 5) {
						
							selectedBallIndex = -1;
							for (int i = 0; i < 16; i++) {
								Vector3f ball = new Vector3f();
								getBodyPosition(""+(i == 0 ? "cueBall" : i), ball);
								
								if (distanceBetween(cueBallTarget, ball) < 20) {
									selectedBallIndex = i;
								}
							}
						}
						refreshUi();
					} else {
						selectedBallIndex = -1;
					}
				}

				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if (e.getX() < 100) {
						return true;
					}
					// A copy is kept because the framework reuses MotionEvent objects after the
					// callback returns.
					lastDownEvent = MotionEvent.obtain(e);
					
					touchOffset.set(cueBallTarget);
					
					doAiming(v, e);

					
					
					isAimDragging = true;

					Vector3f targetToBall = new Vector3f(cueBallPosition);
					targetToBall.sub(cueBallTarget);
					Vector3f cueForward = new Vector3f(cueDirection);
					
					Vector3f cueBackward = new Vector3f(cueDirection);
					cueBackward.scale(-1);
					// Flipped when the touch lies ahead of the cue ball along the current shot, so
					// draw reverses the aim and touching either side keeps the shot direction
					// instead of turning it 180 degrees.
					isCueFlipped = targetToBall.angle(cueForward) > targetToBall.angle(cueBackward);
				}
			}
			
    	}

        return true;
    }
    
    

	/**
	 * Editor mode starts in placement: the cue ball is put in hand, free of the behind-the-line
	 * limit.
	 */
	public final void startEditorHelp() {
		if (MenuMainActivity.editorMode) {
			isPlacingCueBall = true;
			resetCueBallAfterFoul();
			refreshHud();
			showToast(activity.getResources().getString(R.string.editorHelp));
			isCueBallBehindLine = false;
		}
	}

	public final void showToast(final String txt) {
		activity.runOnUiThread(new ShowToastTask(this, txt));
	}


	/**
	 * Ends ball-in-hand and placement and restores the camera mode saved by resetCueBallAfterFoul.
	 * The target moves 10 units along x so the cue has a direction to point in.
	 */
	public final void resumeAfterPause() {
		if (isCueBallInHand) {
			cueBallTarget.x += 10;
		}
		isCueBallInHand = false;
		isCueBallBehindLine = false;
		refreshHud();
		if (!isTableEditMode) {
			gameRenderer.isOrbitCamera = gameRenderer.savedOrbitCamera;
			gameRenderer.applyCameraMode();

		}
		isPlacingCueBall = false;
	}

}
