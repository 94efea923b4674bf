/*
 * Builds ten lookup tables, each indexed by an enum constant's ordinal and holding a fixed case
 * number counted from 1. A switch can read a constant's case number from its table at run time
 * instead of relying on the ordinal, so the numbering stays the same even if the enum's constants
 * are reordered. Each array is sized from values().length, so any constant not assigned below
 * reads 0. All tables are filled once, in the static initializer, when the class is first used.
 */
package unnamed;

public final class EnumSwitchMap {
    /**
     * Only this table is allocated in its own declaration; the other nine are allocated inside the
     * static block, each just before its entries are written.
     */
    public static final int[] $SwitchMap$unnamed$ProtoMemberKind = new int[ProtoMemberKind.values().length];
    public static final int[] $SwitchMap$unnamed$CallableMember$Kind;
    public static final int[] $SwitchMap$unnamed$ProtoModality;
    public static final int[] $SwitchMap$unnamed$Modality;
    public static final int[] $SwitchMap$unnamed$ProtoVisibility;
    public static final int[] $SwitchMap$unnamed$ProtoClass$Kind;
    public static final int[] $SwitchMap$unnamed$ClassKind;
    public static final int[] $SwitchMap$unnamed$ProtoTypeParameter$Variance;
    public static final int[] $SwitchMap$unnamed$ProtoType$Argument$Projection;
    public static final int[] $SwitchMap$unnamed$TypeVariance;

    static {
        // The four member kinds get 1 to 4, in the same order that the CallableMember.Kind table
        // below uses for its constants of the same names.
        $SwitchMap$unnamed$ProtoMemberKind[ProtoMemberKind.DECLARATION.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoMemberKind[ProtoMemberKind.FAKE_OVERRIDE.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoMemberKind[ProtoMemberKind.DELEGATION.ordinal()] = 3;
        $SwitchMap$unnamed$ProtoMemberKind[ProtoMemberKind.SYNTHESIZED.ordinal()] = 4;
        $SwitchMap$unnamed$CallableMember$Kind = new int[CallableMember.Kind.values().length];
        $SwitchMap$unnamed$CallableMember$Kind[CallableMember.Kind.DECLARATION.ordinal()] = 1;
        $SwitchMap$unnamed$CallableMember$Kind[CallableMember.Kind.FAKE_OVERRIDE.ordinal()] = 2;
        $SwitchMap$unnamed$CallableMember$Kind[CallableMember.Kind.DELEGATION.ordinal()] = 3;
        $SwitchMap$unnamed$CallableMember$Kind[CallableMember.Kind.SYNTHESIZED.ordinal()] = 4;
        // ProtoModality and Modality are numbered identically, FINAL 1, OPEN 2, ABSTRACT 3, SEALED
        // 4, so code that maps one to the other can use matching cases.
        $SwitchMap$unnamed$ProtoModality = new int[ProtoModality.values().length];
        $SwitchMap$unnamed$ProtoModality[ProtoModality.FINAL.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoModality[ProtoModality.OPEN.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoModality[ProtoModality.ABSTRACT.ordinal()] = 3;
        $SwitchMap$unnamed$ProtoModality[ProtoModality.SEALED.ordinal()] = 4;
        $SwitchMap$unnamed$Modality = new int[Modality.values().length];
        $SwitchMap$unnamed$Modality[Modality.FINAL.ordinal()] = 1;
        $SwitchMap$unnamed$Modality[Modality.OPEN.ordinal()] = 2;
        $SwitchMap$unnamed$Modality[Modality.ABSTRACT.ordinal()] = 3;
        $SwitchMap$unnamed$Modality[Modality.SEALED.ordinal()] = 4;
        // Visibility cases follow the order written here, INTERNAL 1 through LOCAL 6, which need
        // not match the order in which the enum declares its constants.
        $SwitchMap$unnamed$ProtoVisibility = new int[ProtoVisibility.values().length];
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.INTERNAL.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.PRIVATE.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.PRIVATE_TO_THIS.ordinal()] = 3;
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.PROTECTED.ordinal()] = 4;
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.PUBLIC.ordinal()] = 5;
        $SwitchMap$unnamed$ProtoVisibility[ProtoVisibility.LOCAL.ordinal()] = 6;
        // Seven proto class kinds are numbered; COMPANION_OBJECT is 7 and has no entry of the same
        // name in the ClassKind table, which stops at OBJECT 6.
        $SwitchMap$unnamed$ProtoClass$Kind = new int[ProtoClass.Kind.values().length];
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.CLASS.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.INTERFACE.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.ENUM_CLASS.ordinal()] = 3;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.ENUM_ENTRY.ordinal()] = 4;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.ANNOTATION_CLASS.ordinal()] = 5;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.OBJECT.ordinal()] = 6;
        $SwitchMap$unnamed$ProtoClass$Kind[ProtoClass.Kind.COMPANION_OBJECT.ordinal()] = 7;
        $SwitchMap$unnamed$ClassKind = new int[ClassKind.values().length];
        $SwitchMap$unnamed$ClassKind[ClassKind.CLASS.ordinal()] = 1;
        $SwitchMap$unnamed$ClassKind[ClassKind.INTERFACE.ordinal()] = 2;
        $SwitchMap$unnamed$ClassKind[ClassKind.ENUM_CLASS.ordinal()] = 3;
        $SwitchMap$unnamed$ClassKind[ClassKind.ENUM_ENTRY.ordinal()] = 4;
        $SwitchMap$unnamed$ClassKind[ClassKind.ANNOTATION_CLASS.ordinal()] = 5;
        $SwitchMap$unnamed$ClassKind[ClassKind.OBJECT.ordinal()] = 6;
        // The three type parameter variances get IN 1, OUT 2 and INV 3.
        $SwitchMap$unnamed$ProtoTypeParameter$Variance = new int[ProtoTypeParameter.Variance.values().length];
        $SwitchMap$unnamed$ProtoTypeParameter$Variance[ProtoTypeParameter.Variance.IN.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoTypeParameter$Variance[ProtoTypeParameter.Variance.OUT.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoTypeParameter$Variance[ProtoTypeParameter.Variance.INV.ordinal()] = 3;
        // Projection reuses that 1 to 3 numbering for IN, OUT and INV and adds STAR as 4.
        $SwitchMap$unnamed$ProtoType$Argument$Projection = new int[ProtoType.Argument.Projection.values().length];
        $SwitchMap$unnamed$ProtoType$Argument$Projection[ProtoType.Argument.Projection.IN.ordinal()] = 1;
        $SwitchMap$unnamed$ProtoType$Argument$Projection[ProtoType.Argument.Projection.OUT.ordinal()] = 2;
        $SwitchMap$unnamed$ProtoType$Argument$Projection[ProtoType.Argument.Projection.INV.ordinal()] = 3;
        $SwitchMap$unnamed$ProtoType$Argument$Projection[ProtoType.Argument.Projection.STAR.ordinal()] = 4;
        // TypeVariance numbers IN_VARIANCE, OUT_VARIANCE and INVARIANT as 1, 2 and 3, matching the
        // IN, OUT and INV cases of the two tables above.
        $SwitchMap$unnamed$TypeVariance = new int[TypeVariance.values().length];
        $SwitchMap$unnamed$TypeVariance[TypeVariance.IN_VARIANCE.ordinal()] = 1;
        $SwitchMap$unnamed$TypeVariance[TypeVariance.OUT_VARIANCE.ordinal()] = 2;
        $SwitchMap$unnamed$TypeVariance[TypeVariance.INVARIANT.ordinal()] = 3;
    }
}
