package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.PurchaseValidationParams;

/**
 * One runnable type for many tasks: id selects the branch and decides how receiver and argument
 * are cast, so both must match the chosen id.
 */
public final class MediaTaskRunner extends Lambda implements NullaryFunction {
    public final int id;
    public final Object receiver;
    public final Object argument;

    public MediaTaskRunner(int id, Object receiver, Object argument) {
        super(0);
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    /**
     * Id 9 sends a support-code request; every other id that reaches here is treated as a purchase
     * validation.
     */
    public final ApiCall buildRequest() {
        RpcClient validateClient;
        switch (this.id) {
            case 9:
                validateClient = ((DeviceApi) this.receiver).client;
                Map map = (Map) this.argument;
                validateClient.getClass();
                Intrinsics.m(map, "deviceInfo");
                HashMap hashMap = new HashMap<>();
                hashMap.put("data", map);
                return validateClient.call(new RpcRequest(hashMap, "Device.supportCode", 0), false);
            default:
                validateClient = ((DeviceApi) this.receiver).client;
                PurchaseValidationParams purchaseValidationParams = (PurchaseValidationParams) this.argument;
                String packageName = purchaseValidationParams.getPackageName();
                List productIds = purchaseValidationParams.getProductIds();
                String purchaseToken = purchaseValidationParams.getPurchaseToken();
                String resourceId = purchaseValidationParams.getResourceId();
                validateClient.getClass();
                Intrinsics.m(packageName, "packageName");
                Intrinsics.m(productIds, "productIds");
                Intrinsics.m(purchaseToken, "purchaseToken");
                HashMap hashMap2 = new HashMap<>();
                hashMap2.put("package_name", packageName);
                // Only the first product id is sent; an empty list omits product_name entirely.
                if (!productIds.isEmpty()) {
                    hashMap2.put("product_name", productIds.get(0));
                }
                // resource_id is optional and left out when null, while package name, products and
                // token are required.
                if (resourceId != null) {
                    hashMap2.put("resource_id", resourceId);
                }
                hashMap2.put("payload", purchaseToken);
                return validateClient.call(new RpcRequest(hashMap2, "Device.purchase", 0), false);
        }
    }

    @Override
    public final Object invoke() {
        int i = this.id;
        Object argument = this.argument;
        Object receiver = this.receiver;
        // Ids 2, 4, 5, 6 and 8 share the list builder and ids 9 and up share the request builder,
        // so a new id must land in the matching helper's switch too.
        switch (i) {
            case 0:
                return ViewTreeOwners.resolve((ResolverContext) receiver, (ResolveTarget) argument);
            case 1:
                return new ScopeEntry(((ScopeOwner) receiver).context, (ReflectElement) argument);
            case 2:
                return invokeList();
            case 3: {
                PackageFinder packageFinder = ((ResolverComponents) ((ResolverContext) receiver).components).packageFinder;
                QualifiedName packageName = ((PackageScope) argument).javaPackage.fqName;
                packageFinder.getClass();
                Intrinsics.m(packageName, "packageFqName");
                // This branch only validates the package name and always yields null.
                return null;
            }
            case 4:
                return invokeList();
            case 5:
                return invokeList();
            case 6:
                return invokeList();
            case 7: {
                TypeRefiner refiner = (TypeRefiner) receiver;
                ResolvedType type = (ResolvedType) ((DeferredType) argument).computation.invoke();
                ((DefaultTypeRefiner) refiner).getClass();
                Intrinsics.m(type, "type");
                return type;
            }
            case 8:
                return invokeList();
            case 9:
                return buildRequest();
            default:
                return buildRequest();
        }
    }

    /**
     * Shortcut for the constructor-list task; note the scope goes in argument and the context in
     * receiver.
     */
    public MediaTaskRunner(ClassMemberScope scope, ResolverContext context) {
        super(0);
        this.id = 2;
        this.argument = scope;
        this.receiver = context;
    }

    /**
     * Builds a list according to id; the default branch handles id 8.
     */
    public final List invokeList() {
        List emptyList = EmptyItemList.INSTANCE;
        int i = this.id;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (i) {
            case 2: {
                ClassMemberScope scope = (ClassMemberScope) argument;
                Constructor[] declaredConstructors = ((ReflectClassModel) scope.javaClass).klass.getDeclaredConstructors();
                Intrinsics.l(declaredConstructors, "klass.declaredConstructors");
                ItemSequence constructorSequence = ArrayHelpers.asSequence(declaredConstructors);
                SyntheticCheck syntheticCheck = SyntheticCheck.INSTANCE;
                // Synthetic constructors are filtered out before descriptors are built.
                Collection constructors = SequenceHelpers.toList(SequenceHelpers.map(new FilteringSequence(constructorSequence, false, syntheticCheck), ConstructorWrapper.INSTANCE));
                ArrayList descriptors = new ArrayList<>(constructors.size());
                List result = descriptors;
                Iterator iterator = constructors.iterator();
                ResolverContext context;
                OwnerDescriptor owner;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    context = scope.context;
                    owner = scope.ownerDescriptor;
                    if (!hasNext) {
                        break;
                    }
                    ReflectConstructorModel constructor = (ReflectConstructorModel) iterator.next();
                    ConstructorModel descriptor = ConstructorModel.create(owner, ListHelper.resolveAnnotations(context, constructor), false, ((SourceFactory) ((ResolverComponents) context.components).sourceFactory).sourceOf(constructor));
                    // Constructor type parameters are numbered after the class's own, so the
                    // offset is the count of class type parameters; with two class parameters the
                    // first constructor parameter gets index 2.
                    int typeParameterOffset = owner.getDeclaredTypeParameters().size();
                    QualifierDefaults defaults = (QualifierDefaults) context.defaultQualifiers;
                    ResolverComponents components = (ResolverComponents) context.components;
                    LazyTypeParameterResolver typeParameterResolver = new LazyTypeParameterResolver(context, descriptor, constructor, typeParameterOffset);
                    ResolverContext constructorContext = new ResolverContext(components, typeParameterResolver, defaults);
                    Constructor member = constructor.member;
                    Type[] genericParameterTypes = member.getGenericParameterTypes();
                    Intrinsics.l(genericParameterTypes, "types");
                    List valueParameters;
                    if (genericParameterTypes.length == 0) {
                        valueParameters = emptyList;
                    } else {
                        Class declaringClass = member.getDeclaringClass();
                        // inner class constructors carry the outer instance as a leading parameter
                        if (declaringClass.getDeclaringClass() != null
                                && !Modifier.isStatic(declaringClass.getModifiers())) {
                            // Dropping the outer instance parameter keeps the declared parameter
                            // list in line with the source signature.
                            genericParameterTypes = (Type[]) ArrayHelpers.copyRange(1, genericParameterTypes.length,
                                    genericParameterTypes);
                        }
                        Annotation[][] parameterAnnotations = member.getParameterAnnotations();
                        // Fewer annotation rows than types cannot be aligned and is rejected;
                        // extra leading rows are trimmed so the last rows line up with the types.
                        if (parameterAnnotations.length < genericParameterTypes.length) {
                            throw new IllegalStateException(Intrinsics.s0(member, "Illegal generic signature: "));
                        }
                        if (parameterAnnotations.length > genericParameterTypes.length) {
                            parameterAnnotations = (Annotation[][]) ArrayHelpers.copyRange(parameterAnnotations.length
                                    - genericParameterTypes.length, parameterAnnotations.length,
                                    parameterAnnotations);
                        }
                        valueParameters = constructor.getValueParameters(genericParameterTypes, parameterAnnotations, member.isVarArgs());
                    }
                    ResolvedParameters resolvedParameters = ParameterResolution.resolveValueParameters(constructorContext, descriptor, valueParameters);
                    List declaredTypeParameters = owner.getDeclaredTypeParameters();
                    Intrinsics.l(declaredTypeParameters, "classDescriptor.declaredTypeParameters");
                    ArrayList typeParameters = constructor.getTypeParameters();
                    ArrayList ownTypeParameters = new ArrayList<>(CollectionSizes.sizeOrDefault(typeParameters));
                    for (TypeParameterModel typeParameter : (ArrayList<TypeParameterModel>) typeParameters) {
                        ResolvedTypeParameter resolvedTypeParameter = ((TypeParameterLookup) constructorContext.typeParameterResolver).resolveTypeParameter(typeParameter);
                        Intrinsics.j(resolvedTypeParameter);
                        ownTypeParameters.add(resolvedTypeParameter);
                    }
                    // Constructor type parameters come first, then the class's, matching the
                    // offset used above.
                    ArrayList allTypeParameters = ListCopies.plus(ownTypeParameters, declaredTypeParameters);
                    descriptor.initialize((List) resolvedParameters.descriptors, VisibilityMapper.toDescriptorVisibility(ModifierHelpers.visibilityOf(constructor)), allTypeParameters);
                    descriptor.setStableParameterNames(false);
                    descriptor.setSynthesizedParameterNames(resolvedParameters.synthesizedNames);
                    descriptor.setReturnType(owner.getDefaultType());
                    ((ReflectTypeFactory) ((ResolverComponents) constructorContext.components).typeCache).getClass();
                    descriptors.add(descriptor);
                }
                JavaClassModel javaClass = scope.javaClass;
                javaClass.getClass();
                ResolverContext outerContext = (ResolverContext) receiver;
                ((ConstructorGenerator) ((ResolverComponents) outerContext.components).partsProvider).generateConstructors(owner, descriptors);
                SignatureEnhancer enhancer = ((ResolverComponents) outerContext.components).signatureEnhancer;
                // A class with no usable constructor gets at most one synthesized one, built only
                // for annotation classes; otherwise the result is empty.
                if (descriptors.isEmpty()) {
                    ReflectClassModel reflectClass = (ReflectClassModel) javaClass;
                    boolean annotation = reflectClass.klass.isAnnotation();
                    if (!reflectClass.klass.isInterface()) {
                        javaClass.getClass();
                    }
                    ConstructorModel defaultConstructor;
                    if (!annotation) {
                        defaultConstructor = null;
                    } else {
                        defaultConstructor = ConstructorModel.create(owner, AnnotationSet.EMPTY, true, ((SourceFactory) ((ResolverComponents) context.components).sourceFactory).sourceOf(javaClass));
                        List parameters;
                        if (annotation) {
                            List methods = ((ReflectClassModel) javaClass).getMethods();
                            ArrayList annotationParameters = new ArrayList<>(methods.size());
                            parameters = annotationParameters;
                            TypeAttributes attributes = TypeAttributeFactory.toAttributes(UsageKind.COMMON, true, null, 2);
                            ArrayList defaultMembers = new ArrayList<>();
                            ArrayList otherMembers = new ArrayList<>();
                            // The member named by DEFAULT_MEMBER is pulled out so it always
                            // becomes parameter 0.
                            for (Object method : methods) {
                                if (Intrinsics.e(((ReflectMethodModel) method).getName(), AnnotationNames.DEFAULT_MEMBER)) {
                                    defaultMembers.add(method);
                                    continue;
                                }
                                otherMembers.add(method);
                            }
                            defaultMembers.size();
                            ReflectMethodModel defaultMember = (ReflectMethodModel) ListCopies.firstOrNull(defaultMembers);
                            if (defaultMember != null) {
                                Type genericReturnType = defaultMember.member.getGenericReturnType();
                                Intrinsics.l(genericReturnType, "member.genericReturnType");
                                ReflectTypeModel returnType = ReflectTypeFactory.create(genericReturnType);
                                ValuePair parameterTypes;
                                // An array-typed default member records both the array type and
                                // its element type.
                                if (returnType instanceof ArrayTypeModel) {
                                    ArrayTypeModel arrayType;
                                    parameterTypes = new ValuePair(((JavaTypeConverter) context.typeResolver).transformArrayType(arrayType = (ArrayTypeModel) returnType, attributes, true),
                                            ((JavaTypeConverter) context.typeResolver).transformType(((ReflectArrayType) arrayType).componentType, attributes));
                                } else {
                                    parameterTypes = new ValuePair(((JavaTypeConverter) context.typeResolver).transformType(returnType, attributes), null);
                                }
                                scope.addAnnotationParameter(annotationParameters, defaultConstructor, 0, defaultMember, (ResolvedType) parameterTypes.first, (ResolvedType) parameterTypes.second);
                            }
                            // Other members are numbered after the default member when present;
                            // with one present, the first other member gets index 1.
                            int offset = defaultMember != null ? 1 : 0;
                            int index = 0;
                            for (ReflectMethodModel method : (ArrayList<ReflectMethodModel>) otherMembers) {
                                JavaTypeConverter typeConverter = (JavaTypeConverter) context.typeResolver;
                                Type genericReturnType = method.member.getGenericReturnType();
                                Intrinsics.l(genericReturnType, "member.genericReturnType");
                                scope.addAnnotationParameter(annotationParameters, defaultConstructor, index + offset, method, typeConverter.transformType(ReflectTypeFactory.create(genericReturnType), attributes), null);
                                index++;
                            }
                        } else {
                            parameters = Collections.emptyList();
                        }
                        defaultConstructor.setSynthesizedParameterNames(false);
                        VisibilityModel visibility = owner.getVisibility();
                        Intrinsics.l(visibility, "classDescriptor.visibility");
                        // Protected-static visibility is widened to protected-and-package for the
                        // synthesized constructor.
                        if (Intrinsics.e(visibility, JavaVisibilities.PROTECTED_STATIC)) {
                            visibility = JavaVisibilities.PROTECTED_AND_PACKAGE;
                            Intrinsics.l(visibility, "PROTECTED_AND_PACKAGE");
                        }
                        defaultConstructor.initializeParameters(parameters, visibility);
                        defaultConstructor.setStableParameterNames(true);
                        defaultConstructor.setReturnType(owner.getDefaultType());
                        ((ReflectTypeFactory) ((ResolverComponents) context.components).typeCache).getClass();
                    }
                    result = ListHelper.singletonOrEmpty(defaultConstructor);
                }
                // Both real and synthesized constructors pass through signature enhancement before
                // return.
                return ListCopies.toList(enhancer.enhance(outerContext, result));
            }
            case 4: {
                ProtoContext protoContext = (ProtoContext) ((ContainerOwner) receiver).context;
                return ((DeserializationParts) protoContext.components).annotationLoader.loadTypeAnnotations((ProtoType) argument, (NameTable) protoContext.nameResolver);
            }
            case 5: {
                DeserializedTypeParameter typeParameter = (DeserializedTypeParameter) receiver;
                return ListCopies.toList(((DeserializationParts) typeParameter.ownerContext.components).annotationLoader.loadTypeParameterAnnotations(typeParameter.proto, (ProtoTypeParameter) argument));
            }
            case 6: {
                ((SupertypeHolder) receiver).getClass();
                Iterable iterable = ((SupertypeSource) argument).getSupertypes();
                TypeChecker defaultChecker = TypeCheckers.DEFAULT;
                Intrinsics.m(null, "<this>");
                Intrinsics.m(iterable, "types");
                ArrayList types = new ArrayList<>(CollectionSizes.sizeOrDefault(iterable));
                for (ResolvedType type : (Iterable<ResolvedType>) iterable) {
                    Intrinsics.m(type, "type");
                    types.add(type);
                }
                return types;
            }
            default: {
                List supertypes = (List) ((LazySupertypes) receiver).supertypes.getValue();
                // A null supertype list is treated as empty.
                if (supertypes == null) {
                    supertypes = emptyList;
                }
                TypeRefiner refiner = (TypeRefiner) argument;
                ArrayList refined = new ArrayList<>(CollectionSizes.sizeOrDefault(supertypes));
                Iterator iterator = supertypes.iterator();
                while (iterator.hasNext()) {
                    refined.add(((RefinableType) iterator.next()).refine(refiner));
                }
                return refined;
            }
        }
    }
}
