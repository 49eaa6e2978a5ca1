package app.liveness

/**
 * The face mesh section of a FaceFilter; nothing reads its contents.
 */
class FaceMesh
