/*
 * Maps numeric disk types to image files and builds sprite frames and animations from them. Types
 * 0 to 9 and 100 to 109 each have a frame list; any other value, negative types included, falls
 * back to the first list. Frame sets are built once per key and kept in CacheRegistry, so later
 * calls with the same type reuse them. Subclasses call typeFrame for a still picture and
 * createAnimation for the moving one.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.widget.CacheRegistry;
import com.quavatia.babara.widget.FrameCache;
import java.util.ArrayList;

public class DiskBase extends org.a.g.g {
	/**
	 * Each list ends with its first image again, so a played-through list finishes on the picture
	 * typeFrame shows; three-entry lists such as germFrames hold only two distinct pictures.
	 */
	protected static final String[] babaraFrames = {
			"images/disk_babara_1.png", "images/disk_babara_2.png",
			"images/disk_babara_3.png", "images/disk_babara_1.png" };
	protected static final String[] germFrames = { "images/disk_germ_1.png",
			"images/disk_germ_2.png", "images/disk_germ_1.png" };
	protected static final String[] planetFrames = { "images/disk_planet_1.png",
			"images/disk_planet_2.png", "images/disk_planet_1.png" };
	protected static final String[] ironFrames = { "images/disk_iron_1.png",
			"images/disk_iron_2.png", "images/disk_iron_1.png" };
	protected static final String[] globefishFrames = {
			"images/disk_globefish_1.png", "images/disk_globefish_2.png",
			"images/disk_globefish_3.png", "images/disk_globefish_1.png" };
	protected static final String[] octopusFrames = {
			"images/disk_octopus_1.png", "images/disk_octopus_2.png",
			"images/disk_octopus_3.png", "images/disk_octopus_1.png" };
	protected static final String[] birdFrames = {
			"images/disk_bird_1.png", "images/disk_bird_2.png",
			"images/disk_bird_3.png", "images/disk_bird_1.png" };
	protected static final String[] owlFrames = {
			"images/disk_owl_1.png", "images/disk_owl_2.png",
			"images/disk_owl_3.png", "images/disk_owl_1.png" };
	protected static final String[] elephantFrames = {
			"images/disk_elephant_1.png", "images/disk_elephant_2.png",
			"images/disk_elephant_3.png", "images/disk_elephant_1.png" };
	protected static final String[] hippoFrames = {
			"images/disk_hippo_1.png", "images/disk_hippo_2.png",
			"images/disk_hippo_3.png", "images/disk_hippo_1.png" };

	/**
	 * These lists serve types 100 to 109 in the same order as the first group serves 0 to 9, using
	 * the files with a 2 in their names.
	 */
	protected static final String[] babara2Frames = {
			"images/disk_babara2_1.png", "images/disk_babara2_2.png",
			"images/disk_babara2_3.png", "images/disk_babara2_1.png" };
	protected static final String[] germ2Frames = { "images/disk_germ2_1.png",
			"images/disk_germ2_2.png", "images/disk_germ2_1.png" };
	protected static final String[] planet2Frames = { "images/disk_planet2_1.png",
			"images/disk_planet2_2.png", "images/disk_planet2_1.png" };
	protected static final String[] iron2Frames = { "images/disk_iron2_1.png",
			"images/disk_iron2_2.png", "images/disk_iron2_1.png" };
	protected static final String[] globefish2Frames = {
			"images/disk_globefish2_1.png", "images/disk_globefish2_2.png",
			"images/disk_globefish2_3.png", "images/disk_globefish2_1.png" };
	protected static final String[] octopus2Frames = {
			"images/disk_octopus2_1.png", "images/disk_octopus2_2.png",
			"images/disk_octopus2_3.png", "images/disk_octopus2_1.png" };
	protected static final String[] bird2Frames = {
			"images/disk_bird2_1.png", "images/disk_bird2_2.png",
			"images/disk_bird2_3.png", "images/disk_bird2_1.png" };
	protected static final String[] owl2Frames = {
			"images/disk_owl2_1.png", "images/disk_owl2_2.png",
			"images/disk_owl2_3.png", "images/disk_owl2_1.png" };
	protected static final String[] elephant2Frames = {
			"images/disk_elephant2_1.png", "images/disk_elephant2_2.png",
			"images/disk_elephant2_3.png", "images/disk_elephant2_1.png" };
	protected static final String[] hippo2Frames = {
			"images/disk_hippo2_1.png", "images/disk_hippo2_2.png",
			"images/disk_hippo2_3.png", "images/disk_hippo2_1.png" };

	/**
	 * Starts with the empty-disk image until a subclass sets a type frame.
	 */
	protected DiskBase() {
		super("images/disk_empty.png");
		super.setAnchorPoint(0.5F, 0.5F);
	}

	/**
	 * Returns element 0 of the list for the type, the same name firstFrameName gives; unlisted
	 * types reach the default case and get babaraFrames[0].
	 */
	private String hintFrameName(int type) {
		String str = null;
		switch (type) {
		case 0:
		default:
			str = babaraFrames[0];
			break;
		case 1:
			str = germFrames[0];
			break;
		case 2:
			str = planetFrames[0];
			break;
		case 3:
			str = ironFrames[0];
			break;
		case 4:
			str = globefishFrames[0];
			break;
		case 5:
			str = octopusFrames[0];
			break;
		case 6:
			str = birdFrames[0];
			break;
		case 7:
			str = owlFrames[0];
			break;
		case 8:
			str = elephantFrames[0];
			break;
		case 9:
			str = hippoFrames[0];
			break;
		case 100:
			str = babara2Frames[0];
			break;
		case 101:
			str = germ2Frames[0];
			break;
		case 102:
			str = planet2Frames[0];
			break;
		case 103:
			str = iron2Frames[0];
			break;
		case 104:
			str = globefish2Frames[0];
			break;
		case 105:
			str = octopus2Frames[0];
			break;
		case 106:
			str = bird2Frames[0];
			break;
		case 107:
			str = owl2Frames[0];
			break;
		case 108:
			str = elephant2Frames[0];
			break;
		case 109:
			str = hippo2Frames[0];
		}

		return str;
	}

	/**
	 * Builds a two-frame set: the first picture of type, then the first picture of switchTo.
	 * Example: type 3 with switchTo -3 uses key disk_sprite_3_-3 and frames ironFrames[0] then
	 * babaraFrames[0], because -3 has no case of its own.
	 */
	protected ArrayList<org.a.g.h> loadSpriteFrames(int type, int switchTo) {
		String key = "disk_sprite_" + type + "_" + switchTo;
		FrameCache fc = CacheRegistry.getInstance().get(key);
		// The set is created and registered only on the first request for a key; later calls
		// return the registered set, so its frames stay fixed for that key.
		if (fc == null) {
			String name1 = firstFrameName(type);
			String name2 = firstFrameName(switchTo);
			fc = FrameCache.createInstance(key);
			fc.addFrame(name1);
			fc.addFrame(name2);
			CacheRegistry.getInstance().add(fc);
		}

		return fc.frames();
	}

	/**
	 * case 0 shares the default branch, so 0, any negative value and any unlisted number all
	 * return babaraFrames.
	 */
	protected String[] framesForType(int type) {
		String[] frames = null;
		switch (type) {
		case 0:
		default:
			frames = babaraFrames;
			break;
		case 1:
			frames = germFrames;
			break;
		case 2:
			frames = planetFrames;
			break;
		case 3:
			frames = ironFrames;
			break;
		case 4:
			frames = globefishFrames;
			break;
		case 5:
			frames = octopusFrames;
			break;
		case 6:
			frames = birdFrames;
			break;
		case 7:
			frames = owlFrames;
			break;
		case 8:
			frames = elephantFrames;
			break;
		case 9:
			frames = hippoFrames;
			break;
		case 100:
			frames = babara2Frames;
			break;
		case 101:
			frames = germ2Frames;
			break;
		case 102:
			frames = planet2Frames;
			break;
		case 103:
			frames = iron2Frames;
			break;
		case 104:
			frames = globefish2Frames;
			break;
		case 105:
			frames = octopus2Frames;
			break;
		case 106:
			frames = bird2Frames;
			break;
		case 107:
			frames = owl2Frames;
			break;
		case 108:
			frames = elephant2Frames;
			break;
		case 109:
			frames = hippo2Frames;
		}

		return frames;
	}

	protected String firstFrameName(int type) {
		String[] names = framesForType(type);
		String name = null;

		if (names != null)
			name = names[0];

		return name;
	}

	/**
	 * Same pairing as loadSpriteFrames but under a disk_hint_ key, so hint and sprite sets for one
	 * pair are cached apart even though hintFrameName and firstFrameName pick the same files.
	 */
	protected ArrayList<org.a.g.h> loadHintFrames(int type, int switchTo) {
		String key = "disk_hint_" + type + "_" + switchTo;

		FrameCache fc = CacheRegistry.getInstance().get(key);
		if (fc == null) {
			String fileName1 = hintFrameName(type);
			String fileName2 = hintFrameName(switchTo);

			fc = FrameCache.createInstance(key);
			fc.addFrame(fileName1);
			fc.addFrame(fileName2);

			CacheRegistry.getInstance().add(fc);
		}

		return fc.frames();
	}

	/**
	 * The cached set holds every image of the type's list in order, e.g. four for babara and three
	 * for germ, under disk_anim_ plus the type; org.a.a.d.a.action is called on each request while
	 * the frame set itself is shared.
	 */
	protected org.a.a.d.a createAnimation(int type) {
		String key = "disk_anim_" + type;
		FrameCache fc = CacheRegistry.getInstance().get(key);

		if (fc == null) {
			String[] frames = framesForType(type);

			fc = FrameCache.createInstance(key);
			for (int i = 0; i < frames.length; i++)
				fc.addFrame(frames[i]);

			CacheRegistry.getInstance().add(fc);
		}

		return org.a.a.d.a.action(0.5F, fc, false);
	}

	/**
	 * Creates a sprite from the first image of the type's list and returns its displayed frame;
	 * AnimatedDisk shows this before starting the animation.
	 */
	protected org.a.g.h typeFrame(int type) {
		return org.a.g.g.sprite(firstFrameName(type)).displayedFrame();
	}
}
