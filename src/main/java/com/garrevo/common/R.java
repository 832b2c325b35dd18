package com.garrevo.common;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }
    }

    public static final class animator {
        private animator() {
        }
    }

    public static final class array {
        private array() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int drawableOne=0x7f080070;
        public static final int drawableTwo=0x7f08009d;
        public static final int drawableThree=0x7f0800a6;
        private drawable() {
        }
    }

    public static final class id {
        public static final int idOne=0x7f090032;
        public static final int idTwo=0x7f09004f;
        public static final int idThree=0x7f090056;
        public static final int idFour=0x7f09005c;
        public static final int idFive=0x7f090071;
        public static final int idSix=0x7f09007c;
        public static final int idSeven=0x7f09007d;
        public static final int idEight=0x7f09007e;
        public static final int idNine=0x7f09007f;
        public static final int idTen=0x7f090080;
        public static final int idEleven=0x7f090081;
        public static final int idTwelve=0x7f090107;
        public static final int idThirteen=0x7f090108;
        public static final int idFourteen=0x7f090146;
        public static final int idFifteen=0x7f090148;
        public static final int idSixteen=0x7f090149;
        public static final int idSeventeen=0x7f0901b6;
        public static final int idEighteen=0x7f0901b7;
        public static final int idNineteen=0x7f0901c2;
        public static final int idTwenty=0x7f0901cc;
        public static final int idTwentyOne=0x7f0901d7;
        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class interpolator {
        private interpolator() {
        }
    }

    public static final class layout {
        public static final int layoutOne=0x7f0c0028;
        public static final int layoutTwo=0x7f0c002a;
        public static final int layoutThree=0x7f0c004d;
        public static final int layoutFour=0x7f0c0052;
        public static final int layoutFive=0x7f0c0053;
        public static final int layoutSix=0x7f0c0070;
        private layout() {
        }
    }

    public static final class menu {
        public static final int menuOne=0x7f0d0002;
        private menu() {
        }
    }

    public static final class plurals {
        private plurals() {
        }
    }

    public static final class raw {
        private raw() {
        }
    }

    public static final class string {
        public static final int stringOne=0x7f110036;
        public static final int stringTwo=0x7f1100d4;
        public static final int stringThree=0x7f1100d5;
        public static final int stringFour=0x7f1100d6;
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] attrGroup01={
                0x7f040035, 0x7f04003c, 0x7f04003d, 0x7f0400c3,
                0x7f0400c4, 0x7f0400c5, 0x7f0400c6, 0x7f0400c7,
                0x7f0400c8, 0x7f0400e2, 0x7f0400e7, 0x7f0400e8,
                0x7f0400fb, 0x7f040133, 0x7f040139, 0x7f04013f,
                0x7f040140, 0x7f040142, 0x7f04014e, 0x7f04015a,
                0x7f0401ba, 0x7f0401d9, 0x7f0401eb, 0x7f0401f0,
                0x7f0401f1, 0x7f04022e, 0x7f040231, 0x7f040277,
                0x7f040281
        };
        public static final int[] attrGroup02={
                0x010100b3
        };
        public static final int[] attrGroup03={
                0x0101013f
        };
        public static final int[] attrGroup04={};
        public static final int[] attrGroup05={
                0x7f040035, 0x7f04003c, 0x7f04009e, 0x7f040133,
                0x7f040231, 0x7f040281
        };
        public static final int[] attrGroup06={
                0x7f04010a, 0x7f04014f
        };
        public static final int[] attrGroup07={
                0x010100f2, 0x7f040063, 0x7f040064, 0x7f0401ae,
                0x7f0401af, 0x7f0401d6, 0x7f04020f, 0x7f040211
        };
        public static final int[] attrGroup08={
                0x0101011c, 0x01010194, 0x01010195, 0x01010196,
                0x0101030c, 0x0101030d
        };
        public static final int[] attrGroup09={
                0x010100d0, 0x01010199
        };
        public static final int[] attrGroup10={
                0x01010199, 0x01010449, 0x0101044a, 0x0101044b
        };
        public static final int[] attrGroup11={
                0x010100d4, 0x0101048f, 0x01010540, 0x7f0400fb,
                0x7f04010b, 0x7f0401a6, 0x7f0401a7, 0x7f040228
        };
        public static final int[] attrGroup12={
                0x7f040222, 0x7f040223, 0x7f040225, 0x7f040226
        };
        public static final int[] attrGroup13={
                0x7f0401a4, 0x7f0401a5
        };
        public static final int[] attrGroup14={
                0x01010119, 0x7f04021b, 0x7f040275, 0x7f040276
        };
        public static final int[] attrGroup15={
                0x01010142, 0x7f040272, 0x7f040273, 0x7f040274
        };
        public static final int[] attrGroup16={
                0x01010034, 0x0101016d, 0x0101016e, 0x0101016f,
                0x01010170, 0x01010392, 0x01010393
        };
        public static final int[] attrGroup17={
                0x01010034, 0x7f040030, 0x7f040031, 0x7f040032,
                0x7f040033, 0x7f040034, 0x7f0400ec, 0x7f0400ed,
                0x7f0400ee, 0x7f0400ef, 0x7f0400f1, 0x7f0400f2,
                0x7f0400f3, 0x7f0400f4, 0x7f040121, 0x7f040124,
                0x7f04012d, 0x7f040163, 0x7f0401a8, 0x7f040251,
                0x7f04026b
        };
        public static final int[] attrGroup18={
                0x01010057, 0x010100ae, 0x7f040000, 0x7f040001,
                0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005,
                0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009,
                0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000e,
                0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040012,
                0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016,
                0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a,
                0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e,
                0x7f040022, 0x7f040023, 0x7f040024, 0x7f040025,
                0x7f040026, 0x7f04002f, 0x7f04004e, 0x7f04005c,
                0x7f04005d, 0x7f04005e, 0x7f04005f, 0x7f040060,
                0x7f040066, 0x7f040067, 0x7f04007a, 0x7f040081,
                0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 0x7f0400a7,
                0x7f0400a8, 0x7f0400a9, 0x7f0400aa, 0x7f0400b6,
                0x7f0400b7, 0x7f0400bd, 0x7f0400cf, 0x7f0400e4,
                0x7f0400e5, 0x7f0400e6, 0x7f0400e9, 0x7f0400eb,
                0x7f0400f6, 0x7f0400f7, 0x7f0400f8, 0x7f0400f9,
                0x7f0400fa, 0x7f04013f, 0x7f04014d, 0x7f0401aa,
                0x7f0401ab, 0x7f0401ac, 0x7f0401ad, 0x7f0401b0,
                0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4,
                0x7f0401b5, 0x7f0401b6, 0x7f0401b7, 0x7f0401b8,
                0x7f0401e2, 0x7f0401e3, 0x7f0401e4, 0x7f0401ea,
                0x7f0401ec, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8,
                0x7f0401f9, 0x7f040202, 0x7f040203, 0x7f040204,
                0x7f040205, 0x7f040218, 0x7f040219, 0x7f040235,
                0x7f04025c, 0x7f04025d, 0x7f04025e, 0x7f04025f,
                0x7f040261, 0x7f040262, 0x7f040263, 0x7f040264,
                0x7f040267, 0x7f040268, 0x7f040283, 0x7f040284,
                0x7f040285, 0x7f040286, 0x7f040297, 0x7f040299,
                0x7f04029a, 0x7f04029b, 0x7f04029c, 0x7f04029d,
                0x7f04029e, 0x7f04029f, 0x7f0402a0, 0x7f0402a1,
                0x7f0402a2
        };
        public static final int[] attrGroup19={
                0x7f040036, 0x7f040040, 0x7f0401d0, 0x7f0401db
        };
        public static final int[] attrGroup20={
                0x7f04003e, 0x7f0400fb, 0x7f040115, 0x7f040116,
                0x7f040117, 0x7f040118, 0x7f040119, 0x7f04013a
        };
        public static final int[] attrGroup21={
                0x7f04003e, 0x7f0400fb, 0x7f040153, 0x7f040155,
                0x7f040157, 0x7f040158, 0x7f04015b, 0x7f04015e,
                0x7f04015f, 0x7f040160, 0x7f040162, 0x7f0401d3
        };
        public static final int[] attrGroup22={
                0x01010440, 0x7f04003e, 0x7f040046, 0x7f040047,
                0x7f040048, 0x7f04004a, 0x7f04004b, 0x7f04004c,
                0x7f040206, 0x7f040209
        };
        public static final int[] attrGroup23={
                0x7f040027
        };
        public static final int[] attrGroup24={
                0x0101013f, 0x01010140, 0x7f040071, 0x7f040072,
                0x7f040073, 0x7f040075, 0x7f040076, 0x7f040077,
                0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400cc,
                0x7f0400cd
        };
        public static final int[] attrGroup25={
                0x01010034, 0x01010098, 0x010100ab, 0x0101011f,
                0x0101014f, 0x010101e5, 0x7f04007d, 0x7f04007e,
                0x7f040080, 0x7f040082, 0x7f040083, 0x7f040084,
                0x7f040086, 0x7f040087, 0x7f040088, 0x7f040089,
                0x7f04008a, 0x7f04008b, 0x7f04008c, 0x7f040091,
                0x7f040092, 0x7f040093, 0x7f040095, 0x7f040097,
                0x7f040098, 0x7f040099, 0x7f04009a, 0x7f04009b,
                0x7f04009c, 0x7f04009d, 0x7f040106, 0x7f040138,
                0x7f040143, 0x7f040147, 0x7f0401fb, 0x7f040206,
                0x7f040209, 0x7f04020d, 0x7f040269, 0x7f04026c
        };
        public static final int[] attrGroup26={
                0x7f04007c, 0x7f04008d, 0x7f04008e, 0x7f04008f,
                0x7f040212, 0x7f040213
        };
        public static final int[] attrGroup27={
                0x7f0400a1, 0x7f0400a2, 0x7f0400ce, 0x7f04010c,
                0x7f04010d, 0x7f04010e, 0x7f04010f, 0x7f040110,
                0x7f040111, 0x7f040112, 0x7f0401fd, 0x7f0401ff,
                0x7f040229, 0x7f040277, 0x7f040278, 0x7f040282
        };
        public static final int[] attrGroup28={
                0x7f04016d, 0x7f04016e
        };
        public static final int[] attrGroup29={
                0x010101a5, 0x0101031f, 0x7f040028
        };
        public static final int[] attrGroup30={
                0x01010107, 0x7f040061, 0x7f040068, 0x7f040069
        };
        public static final int[] attrGroup31={
                0x010100c4, 0x0101011f, 0x01010120, 0x0101013f,
                0x01010140, 0x7f040042, 0x7f040043, 0x7f040079,
                0x7f0400bf, 0x7f0400c0, 0x7f04016f, 0x7f040170,
                0x7f040171, 0x7f040172, 0x7f040173, 0x7f040174,
                0x7f040175, 0x7f040176, 0x7f040177, 0x7f040178,
                0x7f040179, 0x7f04017a, 0x7f04017b, 0x7f04017c,
                0x7f04017d, 0x7f04017e, 0x7f04017f, 0x7f040180,
                0x7f040181, 0x7f040182, 0x7f040183, 0x7f040184,
                0x7f040185, 0x7f040186, 0x7f040187, 0x7f040188,
                0x7f040189, 0x7f04018a, 0x7f04018b, 0x7f04018c,
                0x7f04018d, 0x7f04018e, 0x7f04018f, 0x7f040190,
                0x7f040191, 0x7f040192, 0x7f040193, 0x7f040194,
                0x7f040195, 0x7f040196, 0x7f040197, 0x7f040199,
                0x7f04019a, 0x7f04019b, 0x7f04019c, 0x7f04019d,
                0x7f04019e, 0x7f04019f, 0x7f0401a0, 0x7f0401a3
        };
        public static final int[] attrGroup32={
                0x7f0400c1, 0x7f0400fe
        };
        public static final int[] attrGroup33={
                0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4,
                0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
                0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
                0x01010140, 0x0101031f, 0x01010320, 0x01010321,
                0x01010322, 0x01010323, 0x01010324, 0x01010325,
                0x01010326, 0x01010327, 0x01010328, 0x010103b5,
                0x010103b6, 0x010103fa, 0x01010440, 0x7f040042,
                0x7f040043, 0x7f040079, 0x7f0400c0, 0x7f04016f,
                0x7f040170, 0x7f040171, 0x7f040172, 0x7f040173,
                0x7f040174, 0x7f040175, 0x7f040176, 0x7f040177,
                0x7f040178, 0x7f040179, 0x7f04017a, 0x7f04017b,
                0x7f04017c, 0x7f04017d, 0x7f04017e, 0x7f04017f,
                0x7f040180, 0x7f040181, 0x7f040182, 0x7f040183,
                0x7f040184, 0x7f040185, 0x7f040186, 0x7f040187,
                0x7f040188, 0x7f040189, 0x7f04018a, 0x7f04018b,
                0x7f04018c, 0x7f04018d, 0x7f04018e, 0x7f04018f,
                0x7f040190, 0x7f040191, 0x7f040192, 0x7f040193,
                0x7f040194, 0x7f040195, 0x7f040196, 0x7f040197,
                0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c,
                0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401a0
        };
        public static final int[] attrGroup34={
                0x7f040161, 0x7f040227
        };
        public static final int[] attrGroup35={
                0x010100b3, 0x7f04016a, 0x7f04016b, 0x7f04016c,
                0x7f040198, 0x7f0401a1, 0x7f0401a2
        };
        public static final int[] attrGroup36={
                0x7f04002d, 0x7f04002e, 0x7f040041, 0x7f0400a3,
                0x7f0400f0, 0x7f040130, 0x7f040217, 0x7f04026e
        };
        public static final int[] attrGroup37={
                0x7f0400fb, 0x7f040113, 0x7f040138, 0x7f04020d,
                0x7f040210
        };
        public static final int[] attrGroup38={
                0x7f040044, 0x7f040045
        };
        public static final int[] attrGroup39={
                0x7f04003e, 0x7f04003f, 0x7f04004d, 0x7f0400fb,
                0x7f040106, 0x7f04011a, 0x7f04011b, 0x7f040138,
                0x7f040141, 0x7f0401d1, 0x7f0401ee, 0x7f0401fb,
                0x7f040206, 0x7f040209, 0x7f04020d, 0x7f040294
        };
        public static final int[] attrGroup40={
                0x7f040044
        };
        public static final int[] attrGroup41={
                0x7f04015c, 0x7f0401a9
        };
        public static final int[] attrGroup42={
                0x7f040126, 0x7f040127, 0x7f040128, 0x7f040129,
                0x7f04012a, 0x7f04012b
        };
        public static final int[] attrGroup43={
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f040123, 0x7f04012c, 0x7f04012d,
                0x7f04012e, 0x7f04028b
        };
        public static final int[] attrGroup44={
                0x01010109, 0x01010200, 0x7f04012f
        };
        public static final int[] attrGroup45={
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public static final int[] attrGroup46={
                0x010101a5, 0x01010514
        };
        public static final int[] attrGroup47={
                0x010100c4
        };
        public static final int[] attrGroup48={
                0x010100af, 0x010100c4, 0x01010126, 0x01010127,
                0x01010128, 0x7f0400e8, 0x7f0400ea, 0x7f0401d2,
                0x7f04020c
        };
        public static final int[] attrGroup49={
                0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
        };
        public static final int[] attrGroup50={
                0x010102ac, 0x010102ad
        };
        public static final int[] attrGroup51={
                0x7f040096, 0x7f04014b, 0x7f04014c
        };
        public static final int[] attrGroup52={
                0x7f04002a, 0x7f04006a, 0x7f04006b, 0x7f04006c,
                0x7f04006d, 0x7f04006e, 0x7f04006f, 0x7f040070,
                0x7f040164, 0x7f040165, 0x7f040166, 0x7f040167,
                0x7f0401b9, 0x7f0401bc, 0x7f04028c, 0x7f04028d,
                0x7f04028e, 0x7f04028f, 0x7f040290, 0x7f040291,
                0x7f040292, 0x7f040293, 0x7f040296, 0x7f0402a3
        };
        public static final int[] attrGroup53={
                0x7f040037, 0x7f040038, 0x7f040039, 0x7f04003a
        };
        public static final int[] attrGroup54={
                0x7f0401bd, 0x7f0401be, 0x7f0401bf, 0x7f0401c0,
                0x7f0401c1
        };
        public static final int[] attrGroup55={
                0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
                0x010101e5, 0x7f04003e, 0x7f04003f, 0x7f0400d6,
                0x7f0400fb, 0x7f040142, 0x7f040144, 0x7f040145,
                0x7f040146, 0x7f040148, 0x7f040149, 0x7f0401fb,
                0x7f040206, 0x7f040209, 0x7f04022a, 0x7f04022b
        };
        public static final int[] attrGroup56={
                0x7f04007b, 0x7f040213
        };
        public static final int[] attrGroup57={
                0x010101e5, 0x7f040074, 0x7f04007d, 0x7f04007f,
                0x7f0401fb, 0x7f040206, 0x7f040209, 0x7f040224,
                0x7f04022a, 0x7f04022b
        };
        public static final int[] attrGroup58={
                0x7f040295
        };
        public static final int[] attrGroup59={
                0x7f040295
        };
        public static final int[] attrGroup60={
                0x7f040206, 0x7f040209
        };
        public static final int[] attrGroup61={
                0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
                0x010101df, 0x010101e0
        };
        public static final int[] attrGroup62={
                0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
                0x01010194, 0x010101de, 0x010101df, 0x010101e1,
                0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
                0x0101026f, 0x7f04000d, 0x7f04001f, 0x7f040021,
                0x7f040029, 0x7f0400c2, 0x7f040148, 0x7f040149,
                0x7f0401dc, 0x7f04020b, 0x7f040287
        };
        public static final int[] attrGroup63={
                0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
                0x0101012f, 0x01010130, 0x01010131, 0x7f0401ed,
                0x7f04022c
        };
        public static final int[] attrGroup64={
                0x010100d4, 0x010100dd, 0x0101011f, 0x7f0400fb,
                0x7f040132, 0x7f040153, 0x7f040154, 0x7f040156,
                0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015d,
                0x7f040160, 0x7f0401d3
        };
        public static final int[] attrGroup65={
                0x01010176, 0x010102c9, 0x7f0401dd
        };
        public static final int[] attrGroup66={
                0x7f040221
        };
        public static final int[] attrGroup67={
                0x7f0401de, 0x7f0401e1
        };
        public static final int[] attrGroup68={
                0x010100c4, 0x010100f1, 0x7f04011c, 0x7f04011d,
                0x7f04011e, 0x7f04011f, 0x7f040120, 0x7f040169,
                0x7f0401fa, 0x7f040216, 0x7f04021c
        };
        public static final int[] attrGroup69={
                0x7f040150
        };
        public static final int[] attrGroup70={
                0x7f040049
        };
        public static final int[] attrGroup71={
                0x010100da, 0x0101011f, 0x01010220, 0x01010264,
                0x7f040097, 0x7f0400be, 0x7f0400e3, 0x7f040131,
                0x7f04014a, 0x7f040168, 0x7f0401f4, 0x7f0401f5,
                0x7f040200, 0x7f040201, 0x7f04022d, 0x7f040232,
                0x7f040298
        };
        public static final int[] attrGroup72={
                0x7f0400d1, 0x7f0400d2, 0x7f0400d3, 0x7f0400d4,
                0x7f0400d5, 0x7f0400d7, 0x7f0400d8, 0x7f0400d9,
                0x7f0400da, 0x7f0400db
        };
        public static final int[] attrGroup73={
                0x7f040065, 0x7f0400b9, 0x7f0401fc
        };
        public static final int[] attrGroup74={
                0x7f040214, 0x7f040215
        };
        public static final int[] attrGroup75={
                0x0101011f, 0x7f040020, 0x7f04002b, 0x7f04003b,
                0x7f0400fb, 0x7f0401ce
        };
        public static final int[] attrGroup76={
                0x010100b2, 0x01010176, 0x0101017b, 0x01010262,
                0x7f0401eb
        };
        public static final int[] attrGroup77={
                0x0101011c, 0x01010194, 0x01010195, 0x01010196,
                0x0101030c, 0x0101030d
        };
        public static final int[] attrGroup78={
                0x01010199
        };
        public static final int[] attrGroup79={
                0x01010124, 0x01010125, 0x01010142, 0x7f04020e,
                0x7f04021a, 0x7f040233, 0x7f040234, 0x7f040236,
                0x7f04026f, 0x7f040270, 0x7f040271, 0x7f040288,
                0x7f040289, 0x7f04028a
        };
        public static final int[] attrGroup80={
                0x7f040295
        };
        public static final int[] attrGroup81={
                0x01010002, 0x010100f2, 0x0101014f
        };
        public static final int[] attrGroup82={
                0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
                0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e,
                0x7f04023f, 0x7f040240, 0x7f040241, 0x7f040242,
                0x7f040243, 0x7f040244, 0x7f040245, 0x7f040246,
                0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a,
                0x7f04024b, 0x7f04024c, 0x7f04024e, 0x7f04024f,
                0x7f040250
        };
        public static final int[] attrGroup83={
                0x01010095, 0x01010096, 0x01010097, 0x01010098,
                0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
                0x01010163, 0x01010164, 0x010103ac, 0x01010585,
                0x7f040124, 0x7f04012d, 0x7f040251, 0x7f04026b
        };
        public static final int[] attrGroup84={
                0x0101009a, 0x01010150, 0x7f040053, 0x7f040054,
                0x7f040055, 0x7f040056, 0x7f040057, 0x7f040058,
                0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f0400dc,
                0x7f0400dd, 0x7f0400de, 0x7f0400df, 0x7f0400e0,
                0x7f0400e1, 0x7f0400ff, 0x7f040100, 0x7f040101,
                0x7f040102, 0x7f040103, 0x7f040107, 0x7f040108,
                0x7f040109, 0x7f040134, 0x7f040135, 0x7f040136,
                0x7f040137, 0x7f04013b, 0x7f04013c, 0x7f04013d,
                0x7f04013e, 0x7f0401e5, 0x7f0401e6, 0x7f0401e7,
                0x7f0401e8, 0x7f0401e9, 0x7f040206, 0x7f040209,
                0x7f04021d, 0x7f04021e, 0x7f04021f, 0x7f040220
        };
        public static final int[] attrGroup85={
                0x01010034, 0x7f040104, 0x7f040105
        };
        public static final int[] attrGroup86={
                0x010100af, 0x01010140, 0x7f040062, 0x7f04009f,
                0x7f0400a0, 0x7f0400c3, 0x7f0400c4, 0x7f0400c5,
                0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 0x7f0401ba,
                0x7f0401bb, 0x7f0401cf, 0x7f0401d3, 0x7f0401d7,
                0x7f0401d8, 0x7f0401eb, 0x7f04022e, 0x7f04022f,
                0x7f040230, 0x7f040277, 0x7f040279, 0x7f04027a,
                0x7f04027b, 0x7f04027c, 0x7f04027d, 0x7f04027e,
                0x7f04027f, 0x7f040280
        };
        public static final int[] attrGroup87={
                0x01010000, 0x010100da, 0x7f0401df, 0x7f0401e0,
                0x7f04026d
        };
        public static final int[] attrGroup88={
                0x010100d4, 0x7f04003e, 0x7f04003f
        };
        public static final int[] attrGroup89={
                0x010100c4
        };
        public static final int[] attrGroup90={
                0x010100d0, 0x010100f2, 0x010100f3
        };
        private styleable() {
        }
    }
}
