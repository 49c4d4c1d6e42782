/*
 * Draws rectangular regions of shared images as sprites, draws text in a bitmap font, and manages
 * which images stay loaded. A sprite number indexes spriteData, whose first value picks a slot in
 * images. loadImages fills those slots from resource files named by imageNames and empties slots
 * that were not requested, and drawSprite skips any sprite whose slot is empty. drawSprite and
 * fillBackground draw through the static graphics, so setGraphics must be called before them,
 * while drawText takes its Graphics as a parameter and loads the font image on first use.
 * measureText and drawText both advance by a glyph's width minus one, so measured and drawn widths
 * agree.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all callers share the same loaded images, font image and target
 * graphics.
 */
public final class SpriteRenderer
{

    // Per sprite: image index, then optionally source x, y, width, height and anchor offsets x, y
    static final short[][] spriteData = {
        {
            50
        }, {
            51
        }, {
            52
        }, {
            53, 0, 0, 48, 29, 32, 28
        }, {
            53, 48, 0, 43, 28, 27, 28
        }, {
            53, 91, 0, 35, 28, 20, 28
        }, {
            53, 126, 0, 29, 27, 15, 28
        }, {
            53, 0, 43, 36, 28, 17, 28
        }, {
            53, 36, 43, 43, 28, 17, 28
        }, {
            53, 79, 42, 49, 29, 17, 28
        }, {
            53, 128, 32, 45, 23, 32, 17
        }, {
            53, 128, 55, 40, 24, 26, 18
        }, {
            53, 0, 86, 37, 24, 21, 18
        }, {
            53, 36, 84, 37, 23, 23, 18
        }, {
            53, 73, 84, 41, 24, 22, 18
        }, {
            53, 114, 84, 48, 24, 23, 19
        }, {
            53, 0, 110, 48, 23, 21, 18
        }, {
            54
        }, {
            57
        }, {
            58, 0, 0, 13, 13
        }, {
            58, 12, 0, 13, 13
        }, null, {
            60
        }, {
            61
        }, {
            0, 0, 0, 60, 31, 31, 16
        }, {
            0, 60, 0, 46, 25, 24, 13
        }, {
            0, 106, 0, 36, 19, 19, 10
        }, {
            0, 142, 0, 28, 15, 15, 8
        }, {
            0, 148, 16, 22, 11, 12, 6
        }, {
            0, 130, 19, 18, 9, 10, 5
        }, {
            0, 116, 19, 14, 7, 8, 4
        }, {
            0, 0, 31, 81, 32, 41, 17
        }, {
            0, 81, 28, 63, 24, 32, 13
        }, {
            0, 81, 52, 49, 18, 25, 10
        }, {
            0, 131, 52, 39, 14, 20, 8
        }, {
            0, 144, 28, 31, 10, 16, 6
        }, {
            0, 144, 40, 25, 8, 13, 5
        }, {
            0, 62, 63, 19, 6, 10, 4
        }, {
            55
        }, {
            62
        }, {
            56, 0, 0, 8, 8
        }, {
            56, 0, 8, 7, 18
        }, {
            56, 8, 0, 10, 11
        }, {
            56, 18, 0, 8, 24
        }, {
            56, 26, 0, 25, 24
        }, {
            56, 51, 0, 39, 28
        }, {
            63, 0, 0, 52, 50
        }, {
            63, 52, 0, 16, 8
        }, {
            63, 52, 8, 16, 16
        }, {
            13, 0, 0, 5, 5, 2, 2
        }, {
            13, 15, 0, 5, 5, 2, 2
        }, {
            13, 10, 0, 5, 4, 2, 3
        }, {
            13, 10, 3, 5, 4, 2, 0
        }, {
            13, 5, 0, 5, 2
        }, {
            13, 5, 3, 5, 2
        }, {
            69
        }, {
            64, 55, 0, 12, 30
        }, {
            64, 67, 0, 56, 28
        }, {
            64, 0, 0, 55, 31
        }, {
            64, 0, 31, 56, 13
        }, {
            65, 0, 0, 21, 5, 10, 2
        }, {
            65, 21, 0, 17, 5, 8, 2
        }, {
            66
        }, {
            1, 0, 0, 49, 59, 24, 59
        }, {
            1, 49, 0, 39, 47, 19, 47
        }, {
            1, 88, 0, 31, 37, 15, 37
        }, {
            1, 119, 0, 25, 29, 12, 29
        }, {
            1, 144, 0, 19, 23, 9, 23
        }, {
            1, 88, 37, 15, 18, 7, 18
        }, {
            1, 163, 0, 11, 13, 5, 13
        }, {
            1, 119, 29, 43, 16, 22, 9
        }, {
            1, 49, 47, 33, 12, 17, 7
        }, {
            1, 103, 45, 25, 10, 13, 6
        }, {
            1, 128, 45, 19, 8, 10, 5
        }, {
            1, 147, 45, 15, 6, 8, 4
        }, {
            1, 162, 13, 11, 4, 6, 3
        }, {
            1, 162, 17, 9, 4, 5, 3
        }, {
            2, 0, 0, 46, 76, 22, 76
        }, {
            2, 46, 0, 36, 60, 18, 60
        }, {
            2, 82, 0, 28, 46, 14, 46
        }, {
            2, 110, 0, 22, 36, 11, 36
        }, {
            2, 132, 0, 18, 28, 9, 28
        }, {
            2, 132, 28, 14, 22, 7, 22
        }, {
            2, 130, 50, 10, 18, 5, 18
        }, {
            2, 82, 46, 43, 16, 22, 9
        }, {
            2, 46, 60, 33, 12, 17, 7
        }, {
            2, 82, 62, 25, 10, 13, 6
        }, {
            2, 107, 62, 19, 8, 10, 5
        }, {
            2, 110, 36, 15, 6, 8, 4
        }, {
            2, 110, 42, 11, 4, 6, 3
        }, {
            2, 121, 42, 9, 4, 5, 3
        }, {
            3, 0, 0, 39, 30, 20, 16
        }, {
            3, 39, 0, 31, 24, 16, 13
        }, {
            3, 70, 0, 25, 18, 13, 10
        }, {
            3, 95, 0, 19, 14, 10, 8
        }, {
            3, 95, 18, 15, 10, 8, 6
        }, {
            3, 84, 18, 11, 8, 6, 5
        }, {
            3, 75, 18, 9, 6, 5, 4
        }, {
            4, 0, 0, 28, 21, 15, 18
        }, {
            4, 28, 0, 22, 17, 12, 15
        }, {
            4, 50, 0, 18, 13, 10, 11
        }, {
            4, 68, 0, 14, 11, 8, 9
        }, {
            4, 72, 11, 10, 9, 6, 8
        }, {
            4, 64, 13, 8, 7, 5, 6
        }, {
            4, 58, 13, 6, 5, 4, 4
        }, {
            5, 0, 0, 39, 34, 21, 27
        }, {
            5, 40, 0, 32, 26, 17, 21
        }, {
            5, 72, 0, 24, 20, 13, 16
        }, {
            5, 96, 0, 18, 16, 10, 13
        }, {
            5, 100, 16, 14, 12, 8, 10
        }, {
            5, 90, 20, 10, 10, 6, 8
        }, {
            5, 82, 20, 8, 8, 5, 7
        }, {
            6, 0, 0, 59, 63, 30, 62
        }, {
            6, 59, 0, 47, 49, 24, 48
        }, {
            6, 106, 0, 37, 39, 19, 38
        }, {
            6, 143, 0, 29, 31, 15, 30
        }, {
            6, 149, 31, 23, 25, 12, 24
        }, {
            6, 132, 39, 17, 19, 8, 19
        }, {
            6, 119, 39, 13, 15, 6, 15
        }, {
            6, 59, 49, 58, 20, 30, 11
        }, {
            6, 117, 58, 47, 16, 24, 9
        }, {
            6, 0, 63, 37, 12, 19, 7
        }, {
            6, 37, 69, 29, 10, 15, 6
        }, {
            6, 66, 69, 23, 8, 12, 5
        }, {
            6, 89, 69, 17, 6, 9, 4
        }, {
            6, 106, 75, 13, 4, 7, 3
        }, {
            7, 0, 0, 61, 72, 31, 71
        }, {
            7, 61, 0, 47, 56, 24, 55
        }, {
            7, 108, 0, 37, 44, 19, 43
        }, {
            7, 145, 0, 29, 34, 15, 33
        }, {
            7, 151, 34, 23, 26, 12, 26
        }, {
            7, 134, 44, 17, 20, 9, 20
        }, {
            7, 121, 44, 13, 16, 7, 16
        }, {
            7, 61, 56, 59, 23, 30, 12
        }, {
            7, 120, 64, 46, 17, 24, 9
        }, {
            7, 0, 72, 36, 13, 19, 7
        }, {
            7, 36, 79, 28, 11, 15, 6
        }, {
            7, 64, 79, 22, 9, 12, 5
        }, {
            7, 86, 79, 18, 7, 10, 4
        }, {
            7, 104, 79, 14, 5, 8, 3
        }, {
            8, 0, 0, 51, 33, 26, 28
        }, {
            8, 51, 0, 39, 25, 20, 22
        }, {
            8, 90, 0, 31, 19, 16, 17
        }, {
            8, 121, 0, 25, 15, 13, 13
        }, {
            8, 127, 15, 19, 11, 10, 11
        }, {
            8, 112, 19, 15, 9, 8, 9
        }, {
            8, 101, 19, 11, 7, 6, 7
        }, {
            9, 0, 0, 30, 31, 15, 26
        }, {
            9, 30, 0, 24, 25, 12, 21
        }, {
            9, 54, 0, 18, 19, 9, 17
        }, {
            9, 72, 0, 14, 15, 7, 14
        }, {
            9, 76, 15, 10, 11, 5, 10
        }, {
            9, 68, 19, 8, 9, 4, 8
        }, {
            9, 62, 19, 6, 7, 3, 7
        }, {
            10, 0, 0, 41, 24, 21, 16
        }, {
            10, 41, 0, 31, 18, 16, 12
        }, {
            10, 72, 0, 25, 14, 13, 10
        }, {
            10, 78, 14, 19, 10, 10, 7
        }, {
            10, 63, 18, 15, 8, 8, 6
        }, {
            10, 52, 18, 11, 6, 6, 4
        }, {
            10, 43, 18, 9, 4, 5, 3
        }, {
            11, 0, 0, 3, 59, 2, 59
        }, {
            11, 3, 0, 3, 47, 2, 47
        }, {
            11, 6, 0, 3, 37, 2, 37
        }, {
            11, 9, 0, 2, 29, 1, 29
        }, {
            11, 9, 29, 2, 23, 1, 23
        }, {
            11, 8, 37, 2, 17, 1, 17
        }, {
            11, 7, 37, 2, 13, 1, 13
        }, {
            11, 3, 54, 7, 4, 4, 2
        }, {
            11, 3, 58, 5, 4, 3, 2
        }, {
            11, 0, 59, 3, 4, 2, 3
        }, {
            11, 8, 58, 3, 4, 2, 3
        }, {
            11, 3, 50, 3, 4, 2, 3
        }, {
            11, 3, 47, 2, 3, 1, 2
        }, {
            11, 5, 47, 1, 2, 1, 2
        }, {
            12, 0, 0, 15, 21, 8, 17
        }, {
            12, 15, 0, 11, 17, 6, 14
        }, {
            12, 26, 0, 9, 13, 5, 11
        }, {
            12, 35, 0, 7, 11, 4, 9
        }, {
            12, 37, 11, 5, 9, 3, 8
        }, {
            12, 34, 13, 3, 7, 2, 6
        }, {
            12, 31, 13, 3, 5, 2, 5
        }, {
            14, 0, 0, 30, 39, 16, 35
        }, {
            14, 30, 0, 24, 31, 13, 28
        }, {
            14, 54, 0, 19, 25, 10, 23
        }, {
            14, 58, 25, 15, 19, 8, 18
        }, {
            14, 47, 31, 11, 15, 6, 14
        }, {
            14, 38, 31, 9, 12, 5, 11
        }, {
            14, 31, 31, 7, 10, 4, 9
        }, {
            14, 0, 21, 21, 7, 21, 7
        }, {
            14, 21, 24, 17, 5, 17, 5
        }, {
            14, 38, 24, 13, 3, 13, 3
        }, {
            14, 42, 27, 9, 3, 9, 3
        }, {
            14, 35, 29, 7, 3, 7, 3
        }, {
            14, 30, 30, 5, 1, 5, 1
        }, {
            14, 27, 30, 3, 1, 3, 1
        }, {
            15, 0, 0, 82, 30, 41, 63
        }, {
            15, 82, 0, 64, 24, 32, 48
        }, {
            15, 0, 30, 50, 19, 25, 38
        }, {
            15, 50, 30, 39, 15, 19, 30
        }, {
            15, 89, 24, 31, 12, 15, 24
        }, {
            15, 89, 36, 25, 9, 12, 19
        }, {
            15, 120, 25, 19, 7, 9, 14
        }, {
            15, 146, 0, 3, 37, 41, 37
        }, {
            15, 149, 0, 2, 28, 32, 28
        }, {
            15, 151, 0, 2, 21, 25, 22
        }, {
            15, 153, 0, 1, 16, 19, 17
        }, {
            15, 154, 0, 1, 13, 15, 13
        }, {
            15, 155, 0, 1, 10, 12, 11
        }, {
            15, 156, 0, 1, 8, 9, 7
        }, {
            15, 146, 0, 3, 37, -38, 37
        }, {
            15, 149, 0, 2, 28, -30, 28
        }, {
            15, 151, 0, 2, 21, -23, 22
        }, {
            15, 153, 0, 1, 16, -19, 17
        }, {
            15, 154, 0, 1, 13, -15, 13
        }, {
            15, 155, 0, 1, 10, -12, 11
        }, {
            15, 156, 0, 1, 8, -9, 7
        }, {
            16, 0, 0, 82, 30, 41, 63
        }, {
            16, 82, 0, 64, 24, 32, 48
        }, {
            16, 0, 30, 50, 19, 25, 38
        }, {
            16, 50, 30, 39, 15, 19, 30
        }, {
            16, 89, 24, 31, 12, 15, 24
        }, {
            16, 89, 36, 25, 9, 12, 19
        }, {
            16, 120, 25, 19, 7, 9, 14
        }, {
            16, 146, 0, 3, 37, 41, 37
        }, {
            16, 149, 0, 2, 28, 32, 28
        }, {
            16, 151, 0, 2, 21, 25, 22
        }, {
            16, 153, 0, 1, 16, 19, 17
        }, {
            16, 154, 0, 1, 13, 15, 13
        }, {
            16, 155, 0, 1, 10, 12, 11
        }, {
            16, 156, 0, 1, 8, 9, 7
        }, {
            16, 146, 0, 3, 37, -38, 37
        }, {
            16, 149, 0, 2, 28, -30, 28
        }, {
            16, 151, 0, 2, 21, -23, 22
        }, {
            16, 153, 0, 1, 16, -19, 17
        }, {
            16, 154, 0, 1, 13, -15, 13
        }, {
            16, 155, 0, 1, 10, -12, 11
        }, {
            16, 156, 0, 1, 8, -9, 7
        }, {
            67, 0, 0, 40, 16
        }, {
            67, 56, 0, 6, 10
        }, {
            67, 40, 0, 16, 11
        }, {
            67, 56, 10, 18, 10
        }, {
            67, 40, 11, 16, 7
        }, {
            17, 0, 0, 56, 45, 29, 41
        }, {
            17, 56, 0, 44, 35, 23, 33
        }, {
            17, 100, 0, 34, 27, 18, 25
        }, {
            17, 134, 0, 26, 21, 14, 19
        }, {
            17, 140, 21, 20, 17, 11, 16
        }, {
            17, 124, 27, 16, 13, 9, 12
        }, {
            17, 112, 29, 12, 11, 7, 10
        }, {
            17, 0, 45, 55, 15, 28, 8
        }, {
            17, 56, 35, 44, 12, 23, 7
        }, {
            17, 100, 40, 34, 10, 18, 6
        }, {
            17, 134, 40, 26, 8, 14, 5
        }, {
            17, 140, 49, 20, 6, 11, 4
        }, {
            17, 125, 52, 16, 5, 8, 3
        }, {
            17, 112, 51, 12, 4, 7, 3
        }, {
            18, 0, 0, 65, 48, 33, 42
        }, {
            18, 65, 0, 51, 38, 26, 34
        }, {
            18, 116, 0, 39, 30, 20, 27
        }, {
            18, 124, 30, 31, 24, 16, 21
        }, {
            18, 99, 38, 25, 18, 13, 16
        }, {
            18, 80, 38, 19, 14, 10, 13
        }, {
            18, 65, 38, 15, 10, 8, 10
        }, {
            18, 0, 48, 65, 19, 33, 10
        }, {
            18, 65, 57, 51, 15, 26, 8
        }, {
            18, 116, 56, 39, 12, 20, 7
        }, {
            18, 124, 68, 31, 10, 16, 6
        }, {
            18, 99, 72, 25, 8, 13, 5
        }, {
            18, 80, 72, 19, 6, 10, 4
        }, {
            18, 66, 72, 14, 5, 7, 3
        }, {
            19
        }, null, {
            21
        }, null, {
            23
        }, null, {
            25, 0, 0, 54, 21, 28, 11
        }, {
            25, 54, 0, 42, 16, 22, 9
        }, {
            25, 96, 0, 33, 13, 17, 7
        }, {
            25, 102, 13, 27, 10, 14, 6
        }, {
            25, 81, 16, 21, 7, 11, 4
        }, {
            25, 66, 16, 15, 6, 8, 4
        }, {
            25, 54, 16, 12, 5, 7, 3
        }, {
            12, 42, 0, 12, 15, 6, 0
        }, {
            26, 0, 0, 31, 59, 9, 55
        }, {
            26, 31, 0, 25, 47, 7, 44
        }, {
            26, 56, 0, 19, 37, 5, 34
        }, {
            26, 75, 0, 15, 29, 4, 27
        }, {
            26, 79, 29, 11, 23, 3, 21
        }, {
            26, 70, 37, 9, 17, 3, 16
        }, {
            26, 63, 38, 7, 12, 2, 11
        }, {
            13, 20, 0, 5, 4, 2, 3
        }, {
            13, 20, 3, 5, 4, 2, 0
        }, {
            13, 0, 0, 5, 4, 2, 3
        }, {
            13, 0, 3, 5, 4, 2, 0
        }, {
            68, 0, 0, 5, 5
        }, {
            68, 5, 0, 5, 5
        }, {
            68, 0, 5, 5, 5
        }, {
            68, 5, 5, 5, 5
        }, {
            68, 0, 10, 10, 9
        }, {
            63, 52, 24, 16, 3
        }, {
            27, 0, 0, 18, 18
        }, {
            27, 18, 0, 18, 18
        }, null, {
            28, 0, 0, 6, 12
        }, {
            28, 6, 0, 6, 12
        }, {
            28, 12, 0, 6, 12
        }, {
            28, 18, 0, 6, 12
        }, {
            28, 24, 0, 6, 12
        }, {
            28, 30, 0, 6, 12
        }, {
            28, 36, 0, 6, 12
        }, {
            28, 42, 0, 6, 12
        }, {
            28, 48, 0, 6, 12
        }, {
            28, 54, 0, 6, 12
        }, {
            29, 0, 28, 6, 6, 3, 3
        }, {
            29, 0, 0, 27, 27, 13, 13
        }, {
            29, 27, 0, 40, 39, 20, 20
        }, {
            29, 0, 40, 55, 56, 28, 28
        }, {
            14, 54, 0, 19, 19, 10, 10
        }, {
            67, 16, 16, 6, 10
        }, {
            67, 56, 20, 16, 11
        }, {
            67, 38, 18, 18, 10
        }, {
            67, 22, 19, 16, 7
        }, {
            67, 72, 20, 6, 10
        }, {
            67, 56, 20, 16, 11
        }, {
            67, 94, 20, 18, 10
        }, {
            67, 78, 20, 16, 7
        }, {
            53, 0, 29, 7, 12, 32, 20
        }, {
            53, 27, 29, 7, 12, 32, 20
        }, {
            53, 7, 29, 10, 14, 16, 12
        }, {
            53, 34, 29, 10, 14, 16, 12
        }, {
            53, 17, 29, 10, 5, -5, 7
        }, {
            53, 17, 34, 10, 5, -5, 7
        }, {
            53, 48, 28, 7, 11, 27, 20
        }, {
            53, 71, 28, 7, 11, 27, 20
        }, {
            53, 55, 28, 8, 13, 16, 12
        }, {
            53, 78, 28, 8, 13, 16, 12
        }, {
            53, 63, 28, 8, 5, -7, 6
        }, {
            53, 63, 33, 8, 5, -7, 6
        }, {
            53, 91, 28, 5, 9, 20, 19
        }, {
            53, 109, 28, 5, 9, 20, 19
        }, {
            53, 96, 28, 6, 14, 15, 13
        }, {
            53, 114, 28, 6, 14, 15, 13
        }, {
            53, 102, 28, 7, 4, -8, 5
        }, {
            53, 102, 32, 7, 4, -8, 5
        }, {
            53, -1, -1, 1, 1
        }, {
            53, -1, -1, 1, 1
        }, {
            53, 126, 27, 5, 5, 15, 5
        }, {
            53, 136, 27, 5, 5, 15, 5
        }, {
            53, 131, 27, 5, 5, -9, 5
        }, {
            53, 141, 27, 5, 5, -9, 5
        }, {
            53, 0, 71, 5, 10, -14, 20
        }, {
            53, 18, 71, 5, 10, -14, 20
        }, {
            53, 5, 71, 7, 4, 16, 5
        }, {
            53, 5, 75, 7, 4, 16, 5
        }, {
            53, 12, 71, 6, 15, -8, 14
        }, {
            53, 23, 71, 6, 15, -8, 14
        }, {
            53, 36, 71, 7, 12, -19, 21
        }, {
            53, 59, 71, 7, 12, -19, 21
        }, {
            53, 43, 71, 8, 4, 16, 5
        }, {
            53, 43, 75, 8, 4, 16, 5
        }, {
            53, 51, 71, 8, 13, -7, 12
        }, {
            53, 66, 71, 8, 13, -7, 12
        }, {
            53, 79, 71, 9, 11, -23, 19
        }, {
            53, 108, 72, 9, 11, -23, 19
        }, {
            53, 88, 71, 10, 4, 16, 7
        }, {
            53, 88, 75, 10, 4, 16, 7
        }, {
            53, 98, 71, 10, 13, -5, 11
        }, {
            53, 117, 71, 10, 13, -5, 11
        }, {
            70
        }, {
            30, 0, 0, 15, 12
        }, {
            30, 15, 0, 7, 12
        }, {
            71, 0, 0, 57, 15, 22, 0
        }, {
            71, 23, 0, 57, 15, 34, 0
        }, {
            72
        }, {
            73
        }, {
            74
        }, {
            75
        }, {
            76
        }, {
            77
        }, {
            78
        }, {
            79
        }, {
            80
        }, {
            81
        }, {
            82
        }, {
            83
        }
    };
    /**
     * Height of one glyph row in the font image; drawText uses it both as the clip height and as
     * the vertical offset that selects the second row for glyphs above 31.
     */
    public static byte glyphHeight = 11;
    /**
     * Width used for any glyph whose glyphMetrics entry holds only an x offset; drawText and
     * glyphAdvance both fall back to it, so changing it changes measured and drawn widths
     * together.
     */
    public static byte spaceWidth = 7;
    /**
     * Resource base names indexed by image slot; loadImages builds each path from a slash, the
     * name and ".png". One name appears at two indices, and each index loads into its own slot, so
     * both copies can be in memory at once.
     */
    static final String imageNames[] = {
        "CarlosSainz_dunas", "CarlosSainz_palmera1", "CarlosSainz_palmera2", "CarlosSainz_rocadesierto", "CarlosSainz_arbusto1", "CarlosSainz_arbusto2", "CarlosSainz_arbolmed1", "CarlosSainz_arbolmed2", "CarlosSainz_arbusmed1", "CarlosSainz_arbusmed2", 
        "CarlosSainz_rocamed", "CarlosSainz_postemed", "CarlosSainz_gasolina", "CarlosSainz_iconosGPS", "CarlosSainz_reparacion", "CarlosSainz_salida", "CarlosSainz_meta", "CarlosSainz_chozaadobe", "CarlosSainz_chozamadera", "CarlosSainz_Fmediterraneo", 
        null, "CarlosSainz_Fdesierto", null, "CarlosSainz_Fselva", null, "CarlosSainz_charco", "CarlosSainz_checkpoint", "CarlosSainz_flechas", "numeros", null, 
        "icon_ingame", null, null, null, null, null, null, null, null, null, 
        null, null, null, null, null, null, null, null, null, null, "CarlosSainz_nubesuave", 
        "CarlosSainz_Fdesierto", "CarlosSainz_Fdesiertoplano1", "CarlosSainz_wtouareg", "CarlosSainz_GPS", "ModoCoche1", "FlechasMapa", "CarlosSainz_portada1", "IconosNav", null, "LogoKato", 
        "LogoTyphon", "SelectStage1", "Cara", "Piezas", "GPSTexto", "CarlosSainz_ganar1", "CarlosSainz_mecpeq", "Bocadillo", "CaraSchulz", "intcoche", 
        "MenuBorder", "CarlosSainz_portada2", "CarlosSainz_portada3", "CarlosSainz_portada4", "SelectStage2", "SelectStage3", "SelectStage4", "ModoCoche2", "ModoCoche3", "ModoCoche4", 
        "CarlosSainz_ganar2", "CarlosSainz_ganar3", "CarlosSainz_ganar4", null, null, null, null, null, null, null, 
        null, null, null, null, null, null, null, null, null, null, 
        null, null
    };
    // Per glyph: x offset in the font image, optionally the glyph width
    static final short[][] glyphMetrics = {
        {
            -2, 5
        }, {
            3, 3
        }, {
            6, 4
        }, {
            9, 4
        }, {
            0, 3
        }, {
            0, 3
        }, {
            13, 4
        }, {
            17, 6
        }, {
            23, 3
        }, {
            25, 6
        }, {
            32
        }, {
            39, 5
        }, {
            44
        }, {
            51
        }, {
            58
        }, {
            65
        }, {
            72
        }, {
            79
        }, {
            86
        }, {
            92
        }, {
            98, 3
        }, {
            101, 4
        }, {
            105
        }, {
            112, 9
        }, {
            121
        }, {
            128
        }, {
            135
        }, {
            142
        }, {
            149, 6
        }, {
            155, 6
        }, {
            161
        }, {
            168
        }, {
            0, 3
        }, {
            3
        }, {
            10
        }, {
            17, 6
        }, {
            23, 9
        }, {
            31
        }, {
            38
        }, {
            45
        }, {
            52, 8
        }, {
            60
        }, {
            67
        }, {
            74
        }, {
            81
        }, {
            88
        }, {
            94, 9
        }, {
            103
        }, {
            110
        }, {
            117
        }, {
            0, 0
        }, {
            124, 3
        }, {
            127
        }, {
            134
        }, {
            141, 6
        }, {
            147, 4
        }, {
            151
        }, {
            158
        }, {
            165
        }
    };
    /**
     * Font sheet, loaded lazily by loadFont; loadImages never touches it, so it stays loaded once
     * created.
     */
    static Image fontImage = null;
    /**
     * One slot per imageNames entry, filled and emptied by loadImages; a null slot means not
     * loaded, and drawSprite skips sprites that use it.
     */
    public static final Image images[] = new Image[imageNames.length];
    /**
     * Target for drawSprite and fillBackground, set by setGraphics.
     */
    static Graphics graphics = null;
    static int layer;

    /**
     * Draws spriteData[sprite] in a form chosen by the entry's length: 1 draws the whole image
     * with its top-left at (x, y), 5 draws a sub-rectangle with its top-left at (x, y), and 7
     * draws a sub-rectangle with (x, y) as its anchor point. Any other length draws nothing, and
     * any exception thrown while drawing is caught and ignored.
     */
    static final void drawSprite(int sprite, int x, int y) {
        short info[] = spriteData[sprite];
        // A sprite whose image slot is empty, because it was not listed in the last loadImages
        // call or its load failed, is skipped without drawing.
        if(images[info[0]] == null)
            return;

        try {
        switch(info.length) {

        case 1:
            // (x, y) is the image's top-left corner.
            graphics.drawImage(images[info[0]], x, y, Graphics.TOP | Graphics.LEFT);
            return;

        case 5:
            graphics.setClip(x, y, info[3], info[4]);
            // Shifting the whole image by the source corner makes that sub-rectangle land at
            // (x, y), and the clip hides the rest of the image. Example: {58, 12, 0, 13, 13}
            // at (100, 50) clips to (100, 50, 13, 13) and draws the image at (88, 50).
            graphics.drawImage(images[info[0]], x - info[1], y - info[2], Graphics.TOP | Graphics.LEFT);
            // The clip is set to the fixed rectangle 0, 0, 176, 208 rather than back to whatever
            // clip the caller had, so a caller's own clip does not survive this call.
            graphics.setClip(0, 0, 176, 208);
            return;

        case 7:
            // The last two values give where the anchor sits inside the sub-rectangle, so the
            // rectangle's top-left is (x - info[5], y - info[6]). Example: {53, 0, 0, 48, 29, 32,
            // 28} at (88, 100) clips to (56, 72, 48, 29) and draws the image at (56, 72). A
            // negative offset puts the rectangle right of or below the anchor: {53, 17, 29, 10, 5,
            // -5, 7} at (88, 100) clips to (93, 93, 10, 5) and draws the image at (76, 64), whose
            // pixel (17, 29) lands at (93, 93).
            graphics.setClip(x - info[5], y - info[6], info[3], info[4]);
            graphics.drawImage(images[info[0]], (x - info[1]) - info[5], (y - info[2]) - info[6], Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 208);
            return;
        }

        return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws text one glyph at a time, each clipped out of the font sheet. When centered is set,
     * posX first moves left by half of measureText, so the text spans about the same distance on
     * both sides of the given x. Example: "AB" measures 6 + 6 = 12, so centering at 88 starts
     * drawing at 82.
     */
    static final void drawText(Graphics g, String text, int posX, int posY, boolean centered) {
        loadFont();
        // Every glyph cell is placed 2 pixels above the requested y.
        posY -= 2;
        int textWidth = measureText(text);
        if(centered)
            posX -= textWidth / 2;
        for(int i = 0; i < text.length(); i++) {
            // Character codes are shifted down by 32 before mapping, so a space becomes code 0.
            int code = text.charAt(i) - 32;
            int glyph = glyphIndex(code);
            int charWidth = spaceWidth;
            int rowOffset = 0;
            // Entries holding only an x offset use spaceWidth as their width.
            if(glyphMetrics[glyph].length > 1)
                charWidth = glyphMetrics[glyph][1];
            // For a cell that starts above the top edge, the clip starts at y 0 and is shortened
            // by the part above it; for example, posY -4 gives a clip height of 7.
            if(posY < 0)
                g.setClip(posX, 0, charWidth, posY + glyphHeight);
            else
                g.setClip(posX, posY, charWidth, glyphHeight);
            // Glyphs 32 and above sit in the second row of the font sheet, so the sheet is drawn
            // one glyphHeight higher to bring that row into the clip; the x offsets of those
            // glyphs start again from 0.
            if(glyph > 31)
                rowOffset = glyphHeight;
            // A glyph whose left edge lies outside 0 to 176 is not drawn but still advances posX,
            // so later visible glyphs stay in place.
            if(posX > -1 && posX < 177)
                g.drawImage(fontImage, posX - glyphMetrics[glyph][0], posY - rowOffset, Graphics.TOP | Graphics.LEFT);
            // Each glyph advances by its width minus one, so neighbouring cells overlap by one
            // pixel; glyphAdvance applies the same rule for measuring.
            posX += charWidth - 1;
        }

        // The clip is set to the fixed full rectangle, not back to the caller's previous clip.
        g.setClip(0, 0, 176, 208);
        return;
    }

    /**
     * Fills the rectangle 0, 0, 176, 208 through the shared graphics; the colour set here stays
     * current for later drawing on that graphics.
     */
    static final void fillBackground(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 208);
    }

    /**
     * Sums glyphAdvance over every character, giving the distance drawText moves posX across the
     * string; an empty string measures 0. It needs no font image, so it works before loadFont has
     * run.
     */
    static final int measureText(String text) {
        int totalWidth = 0;
        for(int i = 0; i < text.length(); i++) {
            int code = text.charAt(i) - 32;
            int glyph = glyphIndex(code);
            totalWidth += glyphAdvance(glyph);
        }

        return totalWidth;
    }

    // Maps a character code (minus 32) to its glyph index in the font image
    static final int glyphIndex(int code) {
        // Codes 0 and 1 map to themselves, so a space is glyph 0. Any code outside the ranges
        // below also falls through to glyph 0, so an unsupported character draws and measures
        // exactly like a space.
        if(code == 0 || code == 1)
            return code;
        // Codes 8 to 27 become glyphs 2 to 21, which leaves codes 2 to 7 unmapped.
        if(code >= 8 && code < 28)
            return code - 6;
        // Codes 31 to 58 become glyphs 22 to 49; 'A' (65) has code 33 and becomes glyph 24.
        if(code >= 31 && code < 59)
            return code - 9;
        // Codes 64 to 90 become glyphs 23 to 49, so lowercase letters share the uppercase glyphs:
        // 'a' (97) has code 65 and also becomes glyph 24.
        if(code >= 64 && code < 91)
            return code - 41;
        if(code == 129)
            return 51;
        if(code == 159)
            return 52;
        // In each pair here the two codes are 32 apart and map to one glyph, so both characters
        // draw the same shape.
        if(code == 193 || code == 161)
            return 53;
        if(code == 201 || code == 169)
            return 54;
        if(code == 205 || code == 173)
            return 55;
        if(code == 211 || code == 179)
            return 57;
        if(code == 218 || code == 186)
            return 58;
        if(code == 209 || code == 177)
            return 56;
        else
            return 0;
    }

    /**
     * Returns how far drawText moves after a glyph: the stored width minus one, or spaceWidth
     * minus one (6) when the entry holds only an x offset.
     */
    static final int glyphAdvance(int glyph) {
        int advance = 0;
        if(glyphMetrics[glyph].length > 1)
            advance = glyphMetrics[glyph][1] - 1;
        else
            advance = spaceWidth - 1;
        return advance;
    }

    static final void setLayer(int value) {
        layer = value;
    }

    /**
     * Must be given a valid Graphics before drawSprite or fillBackground is used. With graphics
     * null, fillBackground throws, while drawSprite's catch turns the failure into drawing
     * nothing.
     */
    static final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Loads the font sheet only while fontImage is null; a failed load leaves it null, and the
     * next drawText tries again.
     */
    static final void loadFont() {
        if(fontImage == null) {
            try {
                fontImage = Image.createImage("/Fnt2.png");
            } catch(Exception ex) {
                return;
            }
        }
    }

    // Main image loading function
    public static final void loadImages(byte indices[]) {
        // indices lists the images needed next. First, every loaded image not in that list is
        // released, so only listed images stay in memory and their memory can be reclaimed before
        // any loading starts.
        for(int i = 0; i < imageNames.length; i++)
            if(images[i] != null) {
                // keepImage stays true only when i is absent from indices, and a true value is
                // what empties the slot, so listed images that are already in memory are kept and
                // not reloaded.
                boolean keepImage = true;
                for(int j = 0; keepImage && j < indices.length; j++)
                    if(i == indices[j])
                        keepImage = false;

                if(keepImage)
                    images[i] = null;
            }

        // Collection is requested after the release loop so that the dropped images can be
        // reclaimed before the first new load.
        System.gc();
        Runtime.getRuntime().gc();
        // Only listed slots that are still empty get loaded; if an index is listed twice and its
        // first load succeeds, the second visit finds the slot filled and skips it.
        for(int i = 0; i < indices.length; i++)
            if(images[indices[i]] == null)
                try {
                    // Each load is preceded by a collection request, a yield and a 200 ms sleep,
                    // so every missing image adds at least 200 ms to the call.
                    System.gc();
                    Runtime.getRuntime().gc();
                    Thread.yield();
                    Thread.sleep(200L);
                    images[indices[i]] = Image.createImage("/" + imageNames[indices[i]] + ".png");
                } catch(Exception ex) {
                    // A failed load, including one cut short by an interrupted sleep, gets exactly
                    // one retry after the same collect, yield and sleep steps.
                    try {
                        System.gc();
                        Runtime.getRuntime().gc();
                        Thread.yield();
                        Thread.sleep(200L);
                        images[indices[i]] = Image.createImage("/" + imageNames[indices[i]] + ".png");
                    } catch(Exception ex2) {
                        // After a second failure the slot stays null, so sprites that use it are
                        // skipped by drawSprite instead of failing.
                        images[indices[i]] = null;
                    }
                }
        System.gc();
        Runtime.getRuntime().gc();
    }
}
