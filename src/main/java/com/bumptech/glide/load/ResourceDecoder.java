package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

import decoding.DecodeOptions;

/**
 * An interface for a component that can decode arbitrary data into a resource of
 * an arbitrary type.
 *
 * @param <T> The type of the data that this class will attempt to decode a
 *            resource from.
 * @param <Z> The type of the resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {
  /**
   * Returns true if this decoder is able to decode the requested resource for the given
   * source.
   *
   * @param source      The data to decode the resource from.
   */
  boolean handles(T source, DecodeOptions options) throws IOException;

  /**
   *
   * @param source      The data to decode the resource from.
   * @param width       The target width for the decoded resource in pixels.
   * @param height      The target height for the decoded resource in pixels.
   */
  Resource<Z> decode(T source, int width, int height, DecodeOptions options) throws IOException;
}
