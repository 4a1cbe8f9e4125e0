/*
 * Holds the resource paths of the images under /always/ as one constant array, so code picks an
 * image by its index: skill_00 through skill_20 sit at indices 3 to 23 and table.png is last, at
 * 26.
 */
package unnamed;

public interface AlwaysImagePaths {
	String[] imagePaths = {
			"/always/arrow.png",
			"/always/att_skill_num1.png",
			"/always/cover.png",
			"/always/skill_00.png",
			"/always/skill_01.png",
			"/always/skill_02.png",
			"/always/skill_03.png",
			"/always/skill_04.png",
			"/always/skill_05.png",
			"/always/skill_06.png",
			"/always/skill_07.png",
			"/always/skill_08.png",
			"/always/skill_09.png",
			"/always/skill_10.png",
			"/always/skill_11.png",
			"/always/skill_12.png",
			"/always/skill_13.png",
			"/always/skill_14.png",
			"/always/skill_15.png",
			"/always/skill_16.png",
			"/always/skill_17.png",
			"/always/skill_18.png",
			"/always/skill_19.png",
			"/always/skill_20.png",
			"/always/soft_b.png",
			"/always/soft_s.png",
			"/always/table.png"
	};
}
